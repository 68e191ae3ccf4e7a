package com.privotec.publishingsdk.banners;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * The banners' settings: psdk.json's banners config, overlaid by the fetched "banners" configuration.
 * Tells its delegate after each fetch.
 */
public class BannersConfiguration extends AppLifeCycleDelegate implements ConfigurationFetcherDelegate {
    private static final String CONFIGURATION_TYPE = "banners";

    private final ConfigurationFetcherHelper mFetcherHelper;
    private final BannersConfigurationDelegate mDelegate;
    private boolean mFirstTime = true;

    public BannersConfiguration(Map<String, String> localParameters, PublishingSDKAppInfo appInfo, String store, String language, String orientation, BannersConfigurationDelegate delegate) {
        mDelegate = delegate;
        mFetcherHelper = new ConfigurationFetcherHelper(localParameters, CONFIGURATION_TYPE, this);
    }

    public String getString(String key) {
        Map<String, String> fetched = mFetcherHelper.getDictionary(CONFIGURATION_TYPE);
        String value = fetched != null ? fetched.get(key) : null;
        if (value == null) {
            value = mFetcherHelper.getString(key);
        }
        return value;
    }

    public boolean getBool(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        return value.equalsIgnoreCase("yes");
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    @Override
    public void onConfigurationFetched(boolean success) {
        boolean firstTime = mFirstTime;
        mFirstTime = false;
        mDelegate.onConfigurationUpdate(firstTime);
    }

    public void onConnectivityStateChanged(boolean connected) {
        // the configuration fetcher fetches again on the next session; the providers check the network themselves.
    }

    public void setLanguage(String language) {
        // the configuration fetcher, which ServiceManager also gives the language, fetches by language.
    }
}
