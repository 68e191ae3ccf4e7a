/*
 * Downloads a JSON configuration when the app restarts or starts a new session, and exposes it as
 * flat strings and as named string dictionaries. onResume starts fetch on a fresh thread. fetch
 * builds the request URL from the app info and the constructor values, downloads it to a cache
 * file, hands the file to parse, deletes it, and then posts to the UI thread to tell every
 * delegate whether it succeeded. That first post, success or not, also calls
 * AppLifeCycleMgr.appIsReady, so startup waits on the first fetch.
 */
package com.privotec.publishingsdk.configurationfetcher;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcherImpl extends AppLifeCycleDelegate implements ConfigurationFetcher, Language {
    private static final String TAG = ConfigurationFetcherImpl.class.getSimpleName();

    private final PublishingSDKAppInfo mAppInfo;
    private final AppLifeCycleMgr mAppLifeCycleMgr;
    private final String mStore;
    private final String mDomain;
    private final String mSdkVersion;
    private final String mGameEngine;
    private final String mOrientation;
    private volatile String mLanguage;
    /**
     * Duplicates are kept once, and insertion order sets the types parameter: adding houseAds and
     * then levels gives types=houseAds,levels.
     */
    private final Set<String> mConfigurationTypes = new CopyOnWriteArraySet<String>();
    private final List<ConfigurationFetcherDelegate> mDelegates = new CopyOnWriteArrayList<ConfigurationFetcherDelegate>();
    /**
     * parse swaps in a whole new map instead of mutating this one, and volatile lets readers on
     * any thread see either the complete old set or the complete new set.
     */
    private volatile Map<String, String> mStrings = new HashMap<String, String>();
    private volatile Map<String, Map<String, String>> mDictionaries = new HashMap<String, Map<String, String>>();
    /**
     * Read and written only inside the UI-thread runnable of fetch, so only the first completed
     * fetch triggers appIsReady.
     */
    private boolean mFetchedOnce = false;

    ConfigurationFetcherImpl(PublishingSDKAppInfo appInfo, AppLifeCycleMgr alcm, String language, String store, Map<String, String> config, String sdkVersion, String gameEngine, String orientation) {
        mAppInfo = appInfo;
        mAppLifeCycleMgr = alcm;
        mLanguage = language;
        mStore = store;
        mDomain = (config != null) ? config.get("domain") : null;
        mSdkVersion = sdkVersion;
        mGameEngine = gameEngine;
        mOrientation = orientation;
        // Registering here means the manager's first onResume, which reports a restart, already
        // reaches this fetcher.
        mAppLifeCycleMgr.register(this);
    }

    @Override
    public void addConfigurationType(String conf) {
        mConfigurationTypes.add(conf);
    }

    @Override
    public String getString(String key) {
        return mStrings.get(key);
    }

    @Override
    public Map<String, String> getDictionary(String aDictionaryName) {
        return mDictionaries.get(aDictionaryName);
    }

    @Override
    public void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate) {
        mDelegates.add(delegate);
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        // A plain resume does not refetch. Each restart or new session starts its own thread, so
        // two quick qualifying resumes can run two fetches.
        if (state == AppLifeCycleResumeState.ALCRS_RESTART_APP || state == AppLifeCycleResumeState.ALCRS_NEW_SESSION) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            }).start();
        }
    }

    private void fetch() {
        // The segments are the domain, configuration, store, app id, app version, orientation and
        // language, followed by .json. The language is read at this moment, so setLanguage only
        // affects the next fetch.
        String url = String.format("%s/configuration/%s/%s/%s/%s/%s.json?sdkVersion=%s&gameEngine=%s&types=%s",
                mDomain, mStore, mAppInfo.getAppId(), mAppInfo.getAppVer(), mOrientation, mLanguage,
                mSdkVersion, mGameEngine, String.join(",", mConfigurationTypes));
        String file = mAppInfo.getCacheDir() + "/ttpsdk/configuration.json";
        boolean success = false;

        // A failed download skips parsing and leaves success false; delegates are notified either
        // way.
        if (new HttpConnector(null).downloadToFile(url, file)) {
            PublishingSDKFileUtils fileUtils = new PublishingSDKFileUtils();
            try {
                parse(new JSONObject(fileUtils.getStringFromFile(file)));
                success = true;
            } catch (JSONException e) {
                Log.e(TAG, "fetch: failed to parse the configuration: " + e.getMessage());
            }
            // The cache file is deleted whether or not parsing succeeded.
            fileUtils.removeFile(file);
        }

        final boolean fetched = success;
        // Delegate callbacks and the ready flag are handled on the UI thread, never on the fetch
        // thread.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ConfigurationFetcherDelegate delegate : mDelegates) {
                    delegate.onConfigurationFetched(fetched);
                }
                if (!mFetchedOnce) {
                    mFetchedOnce = true;
                    mAppLifeCycleMgr.appIsReady();
                }
            }
        });
    }

    /**
     * A top-level value that is a JSON object becomes a dictionary of its members, each read with
     * getString; any other value goes into strings. For example, {"a":"1","houseAds":{"x":"y"}}
     * gives strings {a=1} and dictionaries {houseAds={x=y}}.
     */
    private void parse(JSONObject root) throws JSONException {
        Map<String, String> strings = new HashMap<String, String>();
        Map<String, Map<String, String>> dictionaries = new HashMap<String, Map<String, String>>();

        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject dictionary = root.optJSONObject(key);
            if (dictionary == null) {
                strings.put(key, root.getString(key));
                continue;
            }
            Map<String, String> values = new HashMap<String, String>();
            Iterator<String> dictionaryKeys = dictionary.keys();
            while (dictionaryKeys.hasNext()) {
                String dictionaryKey = dictionaryKeys.next();
                values.put(dictionaryKey, dictionary.getString(dictionaryKey));
            }
            dictionaries.put(key, values);
        }

        // Assigned only once the whole document has parsed; a JSONException on any key leaves both
        // previous maps in place.
        mStrings = strings;
        mDictionaries = dictionaries;
    }
}
