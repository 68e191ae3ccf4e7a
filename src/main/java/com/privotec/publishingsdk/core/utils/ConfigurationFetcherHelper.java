package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * Looks up keys in the ConfigurationFetcher first and falls back to the local arguments map.
 */
public class ConfigurationFetcherHelper
{
    private ConfigurationFetcher mConfigurationFetcher;
    private Map<String, String> mConfig;
    /**
     * Constructor.
     * Constructs a new ConfigurationFetcherHelper object.
     * It adds the given ConfigurationFetcherDelegate to the ConfigurationFetcher delegate list and adds the configuration type to the ConfigurationFetcher
     * @param config             The configuration arguments dictionary.
     * @param configurationType  The configuration type.
     * @param pDelegate          A ConfigurationFetcherDelegate (can be null).
     */
    public ConfigurationFetcherHelper(Map<String, String> config, String configurationType, ConfigurationFetcherDelegate pDelegate)
    {
        super();
        mConfig = config;
        mConfigurationFetcher = ServiceManager.instance().getConfigurationFetcher();
        // A null delegate is skipped, but the configuration type is always registered.
        if (pDelegate!=null)
        {
            mConfigurationFetcher.addConfigurationFetcherDelegate(pDelegate);
        }
        mConfigurationFetcher.addConfigurationType(configurationType);
    }

    /**
     * @param key The key in the dictionary.
     * @return The chosen dictionary.
     */
    public Map<String,String> getDictionary(String key)
    {
        // Unlike getString, there is no fallback to mConfig here.
        if (mConfigurationFetcher != null) {
            return mConfigurationFetcher.getDictionary(key);
        }
        return null;
    }

    /**
     * @param key The key in the dictionary.
     * @return The value of the chosen key.
     */
    public String getString(String key)
    {
        // fetch the value from the configuration fetcher
        String string = mConfigurationFetcher.getString(key);
        // if key was not found
        if (string == null) {
            // try to get it from the arguments dic
            if (mConfig != null) {
                // Reached only when the fetcher has no value, so a fetched value always wins.
                // Returns null when neither source has the key or mConfig is null.
                string = mConfig.get(key);
            }
        }
        return string;

    }
}
