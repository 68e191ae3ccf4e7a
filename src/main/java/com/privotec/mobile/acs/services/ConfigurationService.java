/*
 * Reads assets/config.json once, in the constructor. Each top-level value that is not a JSON
 * object is stored as a string in mConfig. The object under adsConfig is flattened into its own
 * string map, and other nested objects are dropped. A read or parse failure is printed and leaves
 * whatever entries were read before it, possibly none. Settings go through the synchronized get
 * and set, and each remote file's last reported state is kept by its name.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** The game's settings: assets/config.json, a flat JSON object, and the state of the remote files. */
@Singleton
public class ConfigurationService {

    /**
     * Markers stored in mRemoteFiles under each file name; a file never reported has no entry.
     */
    private static final String FILE_LOADED = "loaded";
    private static final String FILE_DOES_NOT_EXIST = "doesNotExist";

    private final Map<String, String> mConfig = new HashMap<String, String>();
    private final Map<String, String> mRemoteFiles = new HashMap<String, String>();
    /**
     * Not final, because reading adsConfig replaces the whole map; getAdsConfig returns this same
     * map object.
     */
    private Map<String, String> mAdsConfig = new HashMap<String, String>();
    private Activity mMainActivity;
    private Handler mHandler;

    @Inject
    public ConfigurationService(Context context) {
        try {
            InputStream input = context.getAssets().open("config.json");
            JSONObject root = new JSONObject(new String(input.readAllBytes(), "UTF-8"));
            input.close();
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject object = root.optJSONObject(key);
                if (object == null) {
                    mConfig.put(key, root.getString(key));
                } else if (key.equals("adsConfig")) {
                    mAdsConfig = toMap(object);
                }
            }
        } catch (Exception e) {
            System.out.println("ConfigurationService - failed to read config.json: " + e.getMessage());
        }
    }

    private static Map<String, String> toMap(JSONObject object) throws org.json.JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString coerces numbers and booleans to text, so {"delay": 3} becomes delay ->
            // "3".
            map.put(key, object.getString(key));
        }
        return map;
    }

    /**
     * Synchronized with set, so a value set at runtime on another thread is seen here; a missing
     * key gives null.
     */
    public synchronized String get(String key) {
        return mConfig.get(key);
    }

    public synchronized void set(String key, String value) {
        mConfig.put(key, value);
    }

    public Map<String, String> getAdsConfig() {
        return mAdsConfig;
    }

    /**
     * An absent key gives null, and equalsIgnoreCase(null) is false, so the default is portrait;
     * "LANDSCAPE" gives true.
     */
    public boolean isLandscapeOrientation() {
        return "landscape".equalsIgnoreCase(get("orientation"));
    }

    /**
     * True only for "yes" in any letter case; an absent key or any other value gives false.
     */
    public boolean isInAppPurchaseDebug() {
        return "yes".equalsIgnoreCase(get("inAppPurchaseDebug"));
    }

    /**
     * A later report for the same file overwrites the earlier one, so the last report wins.
     */
    public synchronized void fileLoaded(String fileName) {
        mRemoteFiles.put(fileName, FILE_LOADED);
    }

    public synchronized void fileDoesNotExists(String fileName) {
        mRemoteFiles.put(fileName, FILE_DOES_NOT_EXIST);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }
}
