/*
 * Looks up configuration values first in the sub-dictionary named by the type given at
 * construction, then in the parent helper, which is built for the "rewardedAds" section. The
 * sub-dictionary is cached on the first lookup and kept until reset clears it.
 */
package com.privotec.publishingsdk.rewardedads;

import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

public class ConfigurationRVFetcherHelper extends ConfigurationFetcherHelper {
    private String mType = null;
    private Map<String, String> dictionary = null;

    public ConfigurationRVFetcherHelper(Map<String, String> keysMap, String type, ConfigurationFetcherDelegate configurationFetcherServiceDelegate) {
        super(keysMap, "rewardedAds", configurationFetcherServiceDelegate);
        mType = type;
    }

    @Override
    public String getString(String key) {
        String ret = null;

        if (dictionary == null) {
            // If getDictionary returns null, the cache stays null and the fetch is retried on the
            // next call.
            dictionary = getDictionary(mType);
        }

        if (dictionary != null) {
            ret = dictionary.get(key);
        }

        // A key missing from the sub-dictionary, or no sub-dictionary at all, falls back to the
        // parent lookup.
        if (ret == null) {
            ret = super.getString(key);
        }

        return ret;
    }

    /**
     * Called after each configuration fetch so that the next getString reloads the sub-dictionary.
     */
    public void reset(){
        dictionary = null;
    }
}
