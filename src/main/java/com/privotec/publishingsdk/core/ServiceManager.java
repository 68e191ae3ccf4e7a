/*
 * Reads the psdk.json configuration, decides which optional publishing services are enabled, and
 * builds each enabled one through reflection from an implementation class loaded by name, holding
 * the results in a process-wide singleton. start or unityStart obtain the JSON text and call
 * setup. setup first builds the singleton from the "global" section, then lets each setupX method
 * fill a private parameter holder for its section, and finally calls wire to turn every non-null
 * holder into a live service. The static delegate and layout setters have to run before starting,
 * because several setup methods skip their service when the matching delegate is still null. Most
 * services receive the single AppLifeCycleMgr created in wire, getters hand out the results, and
 * onDestroy drops the singleton and every static delegate.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.GameLevelData;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;
import com.privotec.publishingsdk.services.Splash;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is protected, so code outside this package and its subclasses gets an instance
 * only through start, unityStart or instance.
 */
public class ServiceManager {
    /**
     * Holds the singleton. The private setup assigns it only while it is null and onDestroy clears
     * it. It stays assigned even when wire later fails, so instance() can return a manager whose
     * services were not all created.
     */
    protected static ServiceManager mServiceManager;
    /**
     * Not a gate: setupAppShelfService never reads it. It is only forwarded to the AppShelf
     * implementation constructor, as null if it was never set, and it must be set before start to
     * reach that constructor.
     */
    private static AppshelfDelegate mAppshelfDelegate;
    /**
     * setupBanners needs both this and mBannersLayout to be non-null at setup time; otherwise the
     * banners section is ignored whatever psdk.json says.
     */
    private static BannersDelegate  mBannersDelegate;
    /**
     * Container the banners implementation receives; unityStart fills it with the activity's
     * content view when only the delegate was registered.
     */
    private static ViewGroup        mBannersLayout;
    /**
     * Read when setupRewardedAds runs: a null value makes the rewardedAds section be skipped
     * without a log line.
     */
    private static RewardedAdsDelegate mRewardedAdsDelegate;
    /**
     * Same gate for the socialGame section in setupSocialGameService.
     */
    private static SocialGameDelegate mSocialGameDelegate;
    /**
     * Gates the whole locationMgr section in setupLocationMgrService, and with it the nested
     * appShelf, interstitial and chartboost sections. It is also passed to the LocationMgr
     * implementation constructor.
     */
    private static LocationMgrDelegate mLocationMgrDelegate;
    private static final String TAG = ServiceManager.class.getSimpleName();

    public static final String PSDK_VERSION_KEY = "psdk_version";
    /**
     * Logged by setup once the global section has been accepted. The sdkVersion passed to the
     * configuration fetcher comes from psdk.json instead and defaults to "unknown".
     */
    public static final String PSDK_VERSION_VALUE = "1.9.1";

    //----------services-------------//
    private static final String PSDK_SERVICE_PARAM_GLOBAL              = "global";
    /**
     * Top-level section names of psdk.json. appShelf, interstitial and chartboost are looked up
     * inside the locationMgr section, not at the root.
     */
    private static final String PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER = "configurationFetcher";
    private static final String PSDK_SERVICE_PARAM_RUNTIME_CONFIG  = "runtimeConfig";
    private static final String PSDK_SERVICE_PARAM_GAME_LEVEL_DATA = "gameLevelData";
    private static final String PSDK_SERVICE_PARAM_ANALYTICS           = "analytics";
    private static final String PSDK_SERVICE_PARAM_APP_SHELF           = "appShelf";
    private static final String PSDK_SERVICE_PARAM_INTERSTITIAL        = "interstitial";
    private static final String PSDK_SERVICE_PARAM_CHARTBOOST          = "chartboost";
    private static final String PSDK_SERVICE_PARAM_LOCATION_MGR        = "locationMgr";
    private static final String PSDK_SERVICE_PARAM_BANNERS             = "banners";
    private static final String PSDK_SERVICE_PARAM_REWARDEDADS         = "rewardedAds";
    private static final String PSDK_SERVICE_PARAM_SOCIALGAME          = "socialGame";
    private static final String PSDK_SERVICE_PARAM_APPSFLYER           = "appsFlyer";
    private static final String PSDK_SERVICE_PARAM_REFERRALS           = "referrals";
    private static final String PSDK_SERVICE_PARAM_SPLASH              = "splash";

    /**
     * Each holder below stays null unless its section was present with "enabled":"yes", and a
     * setup method fills it only while it is still null. wire decides what to create purely by
     * testing these holders against null.
     */
    protected ServiceManager.GlobalParams                        mGlobalParams;
    private ServiceManager.RuntimeConfigParams                   mRuntimeConfigParams;
    private ServiceManager.ConfigurationFetcherParams            mConfigurationFetcherParams;
    private ServiceManager.AnalyticsParams                       mAnalyticsParams;
    private ServiceManager.GameLevelDataParams                   mGameLevelDataParams;
    private ServiceManager.AppShelfParams                        mAppShelfParams;
    private ServiceManager.InterstitialParams                    mInterstitialParams;
    private ServiceManager.ChartboostParams                      mChartboostParams;
    private ServiceManager.LocationMgrParams                     mLocationMgrParams;
    private ServiceManager.BannersParams                         mBannersParams;
    private ServiceManager.RewardedAdsParams                     mRewardedAdsParams;
    private ServiceManager.SocialGameParams                      mSocialGameParams;
    private ServiceManager.AppsFlyerParams                       mAppsFlyerParams;
    private ServiceManager.ReferralsParams                       mReferralsParams;
    private ServiceManager.SplashParams                          mSplashParams;

    /**
     * Marks that wire has run; it is reset to false when a wire run fails, so only a successful
     * run keeps later setup calls from creating services again.
     */
    private boolean mWired = false;

    /**
     * Service references stay null until wire creates the matching service; a creation that throws
     * leaves its field null.
     */
    protected ConfigurationFetcher mConfigurationFetcher;
    /**
     * Starts as the no-op AnalyticsFake assigned in the constructor, so getAnalytics does not
     * return null even when analytics is disabled.
     */
    private Analytics mAnalytics;
    private RuntimeConfig mRuntimeConfig;
    private GameLevelData mGameLevelData;
    private AppShelfService mAppShelfService;
    private LocationMgr mLocationMgr;
    /**
     * Built in wire with level None and registered with mAppLifeCycleMgr; setLogLevel changes its
     * level later.
     */
    protected PublishingSDKAppLogger mLogger;
    /**
     * Created first in wire, because most service constructors take it as an argument.
     */
    private AppLifeCycleMgr mAppLifeCycleMgr;
    private Banners mBanners;
    private RewardedAdsService mRewardedAdsService;
    private SocialGameService mSocialGameService;
    private AppsFlyer mAppsFlyer;
    /**
     * Created lazily by addYouTubeViewToService on the first createYouTubeWebView that builds a
     * view, and reused after that.
     */
    private YouTubeWebView mYouTubeService;
    private Splash mSplash;
    //---------------------------------------------------------------------------------------------
    void onDestroy() {
        // Clearing the singleton makes the next start build a new ServiceManager instead of
        // reusing this one. The static delegates and layout are cleared too, so a host that starts
        // again must register them again before calling start.
        mServiceManager = null;

        mBannersLayout = null;
        mBannersDelegate = null;
        mAppshelfDelegate = null;
        mRewardedAdsDelegate = null;
        mSocialGameDelegate = null;
        mLocationMgrDelegate = null;
    }

    /**
     * Banners are set up only when both values are non-null at setup time. A null layout with a
     * non-null delegate is filled in by unityStart but not by start.
     */
    public static void setBannersDelegateAndLayout(ViewGroup layout, BannersDelegate delegate) {
        mBannersLayout = layout;
        mBannersDelegate = delegate;
    }

    public static void setAppshelfDelegate(AppshelfDelegate delegate) {
        mAppshelfDelegate = delegate;
    }

    /**
     * Must be called before start or unityStart; a delegate that is still null at that point turns
     * rewarded ads off regardless of psdk.json.
     */
    public static void setRewardedAdsDelegate (RewardedAdsDelegate delegate) {
        mRewardedAdsDelegate = delegate;
    }

    /**
     * Must be registered before starting, because a null delegate disables the socialGame section.
     */
    public static void setSocialGameDelegate (SocialGameDelegate delegate) {
        mSocialGameDelegate = delegate;
    }

    /**
     * Must be registered before starting; without it the location manager, AppShelf, interstitials
     * and chartboost are all skipped.
     */
    public static void setLocationMgrDelegate (LocationMgrDelegate delegate) {
        mLocationMgrDelegate = delegate;
    }

    protected ServiceManager(String store, String language, String orientation, Activity activity, long sessionTime, final long restartTime, String version, String engine) {
        // GlobalParams builds a PublishingSDKAppInfo from the activity; that object is passed to
        // the logger and to most services created later.
        mGlobalParams = new ServiceManager.GlobalParams(store, language, orientation, activity, sessionTime, restartTime, version, engine);
        // Analytics gets a no-op implementation right away. createAnalytics replaces it only when
        // the analytics section is enabled and the implementation class loads and constructs.
        mAnalytics = new ServiceManager.AnalyticsFake();
    }
    //---------------------------------------------------------------------------------------------
    private class GlobalParams
    {
        public String store;
        public String language;
        public String orientation;
        public Activity activity;
        /**
         * sessionTime and restartTime go to AppLifeCycleMgr.setConfigParams in wire;
         * createServiceManager supplies 300 and 3600 when psdk.json omits them.
         */
        public long sessionTime;
        /**
         * Taken from global.sdkVersion, "unknown" when absent; this is not PSDK_VERSION_VALUE.
         */
        public String sdkVersion;
        /**
         * May be null when psdk.json has no gameEngine; it is forwarded unchanged to the
         * configuration fetcher.
         */
        public String gameEngine;
        /**
         * App-info object passed to the logger and to most service constructors.
         */
        public PublishingSDKAppInfo appInfo;
        public final long restartTime;

        public GlobalParams(String store, String language, String orientation, Activity activity, long sessionTime, final long restartTime, String version, String engine)
        {
            this.store       = store;
            this.language    = language;
            this.orientation = orientation;
            this.activity    = activity;
            this.sessionTime = sessionTime;
            this.sdkVersion = version;
            this.gameEngine = engine;
            // appInfo is derived from the activity here. unityStart rejects a null activity before
            // this point, while start already calls getAssets on it.
            this.appInfo = new PublishingSDKAppInfo(activity);
            this.restartTime = restartTime;
        }
    }
    //---------------------------------------------------------------------------------------------
    private class RuntimeConfigParams
    {
        /**
         * Wrapped in a new HttpConnector by createRuntimeConfig; null when the section has no
         * "domain".
         */
        public String domain;
        /**
         * Parsed from a string with Long.parseLong; -1 when "timeout" is absent.
         */
        public long timeout;
    }
    //---------------------------------------------------------------------------------------------
    private class GameLevelDataParams extends RuntimeConfigParams
    {
        /**
         * Extending RuntimeConfigParams lets wire pass this holder straight to
         * createRuntimeConfig. An enabled gameLevelData section therefore supplies the runtime
         * config's domain and timeout, and the runtimeConfig section is not used.
         */
        public String localBaseDir;
    }
    //---------------------------------------------------------------------------------------------
    private class ConfigurationFetcherParams
    {
        /**
         * Flat string map from the section's "config" object, or null when that object is missing;
         * it is passed to the fetcher constructor either way.
         */
        public Map<String, String> config;
    }
    //---------------------------------------------------------------------------------------------
    private class AnalyticsParams
    {
        /**
         * From the "flurryKey" entry, null when absent.
         */
        public String key;
        /**
         * Kept as the raw string ("yes" when absent) and not run through getBoolParam; the
         * analytics implementation receives it unchanged.
         */
        public String enableFlurryCrashReports;
    }
    //---------------------------------------------------------------------------------------------
    private class AppsFlyerParams
    {
        public String key;
        /**
         * Raw string, "yes" when absent, handed unchanged to the AppsFlyerImpl constructor after
         * the key.
         */
        public String enablePurchaseTracking;
    }
    //---------------------------------------------------------------------------------------------
    private class ReferralsParams
    {
        /**
         * Passed with the activity to the Referrals constructor; null when absent.
         */
        public String trackingId;
    }
    //---------------------------------------------------------------------------------------------
    private class AppShelfParams
    {
        public String serverDomain;
        public String fallbackDomain;
        /**
         * Never null once the holder exists. An empty map is stored when "locations" is missing,
         * so validateConfiguration and initLocations can iterate it directly.
         */
        public Map<String, String> locations;
        /**
         * Parsed with getBoolParam, so only "yes" in any letter case gives true.
         */
        public boolean openOnNewActivity;
    }
    //---------------------------------------------------------------------------------------------
    private class InterstitialParams
    {
        /**
         * From the interstitial section's "config" object, or null when it is missing.
         */
        public Map<String, String> config;
    }
    //---------------------------------------------------------------------------------------------
    private class ChartboostParams
    {
        /**
         * Unlike the other sections, the whole chartboost section object is converted. The map
         * therefore also holds "enabled" and the comma-separated "chartboostLocations" read by
         * validateConfiguration.
         */
        public Map<String, String> config;
    }
    //---------------------------------------------------------------------------------------------
    private class LocationMgrParams
    {
        /**
         * Null when the locationMgr section has no "config" object; it is passed to the
         * LocationMgr constructor as is.
         */
        public Map<String, String> config;
    }
    //---------------------------------------------------------------------------------------------
    private class BannersParams
    {
        /**
         * Null when the banners section has no "config" object.
         */
        public Map<String, String> config;
    }
    //---------------------------------------------------------------------------------------------
    private class RewardedAdsParams
    {
        /**
         * Copy of the "keys" object plus "store" and "appVersion"; stays null when "keys" is
         * missing.
         */
        public Map<String, String> keys;
    }
    //---------------------------------------------------------------------------------------------
    private class SocialGameParams
    {
        /**
         * Leaderboard and achievement id maps, each null when its object is missing from the
         * section.
         */
        public Map<String, String> mLeaderboard;
        public Map<String, String> mAchievement;
    }
    //---------------------------------------------------------------------------------------------
    private class SplashParams
    {
        /**
         * Image path paired with a minimum time; setupSplash never leaves the list empty.
         */
        public List<Pair<String, Long>>splashScreens;
    }
    //---------------------------------------------------------------------------------------------
    static ServiceManager setup (String json, Activity activity, StartupDelegate delegate, String language) {
        // Builds and wires the singleton from JSON text. It returns null when the global section
        // is rejected, when the text is not valid JSON, or when wire fails. A RuntimeException
        // from a dependency check or from Long.parseLong is not a JSONException, so it passes
        // through to the caller.
        ServiceManager retval = null;

        try {
            JSONObject root = new JSONObject(json);
            // createServiceManager assigns mServiceManager as a side effect, which is why the
            // calls below go through the static field.
            if (createServiceManager(root, activity, language)) {
                Log.i(TAG, "PSDK VERSION " + PSDK_VERSION_VALUE);

                // The configuration fetcher is read first because the analytics, locationMgr,
                // rewardedAds, socialGame, banners and appsFlyer setups throw when
                // mConfigurationFetcherParams is still null. Moving this call later would make
                // every such enabled section throw.
                mServiceManager.setupConfigurationFetcher(root);
                mServiceManager.setupAnalytics(root);
                mServiceManager.setupLocationMgrService(root);
                mServiceManager.setupRewardedAds(root);
                mServiceManager.setupSocialGameService(root);
                mServiceManager.setupSplash(root);
                // runtimeConfig and gameLevelData only fill holders here; wire decides which of
                // the two supplies RuntimeConfig.
                mServiceManager.setupRuntimeConfig(root);
                mServiceManager.setupGameLevelData(root);
                mServiceManager.setupBanners(root);
                mServiceManager.setupAppsFlyer(root);
                mServiceManager.setupReferrals(root);

                // On failure the singleton stays assigned with its holders filled, but null is
                // returned to the caller.
                if (mServiceManager.wire(delegate)) {
                    retval = mServiceManager;
                }
            }
        }
        catch (JSONException e) {
            Log.e(TAG, "failed to parse the file psdk.json, exception: " + e.getMessage());
        }

        return retval;
    }
    //---------------------------------------------------------------------------------------------
    private static ServiceManager setup (String store, String language, String orientation, Activity activity, long sessionTime, final long restartTime, String version, String engine) {
        // Reuses an existing singleton. On a second start the first call's store, language,
        // orientation and activity stay in effect, and the new values are dropped.
        if (mServiceManager == null) {
            mServiceManager = new ServiceManager(store, language, orientation, activity, sessionTime, restartTime, version, engine);
        }

        return mServiceManager;
    }

    /**
     * Passing a null language makes createServiceManager take the language from psdk.json.
     */
    @Deprecated
    public static ServiceManager start (Activity activity, StartupDelegate delegate) {
        return start(activity, delegate, null);
    }

    /**
     * Reads assets/psdk.json on the calling thread and hands its text to setup. A non-null,
     * non-empty language overrides the file's value.
     */
    public static ServiceManager start (Activity activity, StartupDelegate delegate, String language) {
        AssetManager assetManager = activity.getAssets();
        String json = "";
        try {

            PublishingSDKFileUtils fileUtils = new PublishingSDKFileUtils();

            // AssetManager.open throws IOException when the asset is absent; the catch below then
            // returns null.
            InputStream inputStream = assetManager.open("psdk.json");

            json= fileUtils.convertStreamToString(inputStream);

        } catch (IOException e) {
            Log.e(TAG, "start: failed to get InputStrem for psdk.json (is the file missing from assets?), exception: " + e.getMessage());

            return null;
        }

        // Unlike unityStart, this runs setup on the caller's thread and leaves mBannersLayout as
        // registered.
        return setup(json, activity, delegate, language);
    }

    /**
     * Forwards with a null language, so the language from psdk.json applies.
     */
    @Deprecated
    public static ServiceManager unityStart(final String json, final Activity activity, final StartupDelegate delegate) {
        return unityStart(json, activity, null, delegate);
    }

    /**
     * Runs setup on the activity's UI thread and blocks the caller until the Runnable reports
     * back, returning what setup returned. A null activity is logged and gives null without
     * touching the singleton.
     */
    public static ServiceManager unityStart(final String json, final Activity activity, final String language, final StartupDelegate delegate) {
        ServiceManager retval = null;

        if (activity == null) {
            Log.e(TAG, "unityStart:: null activity !!");
        } else {
            // A host that registers only a banners delegate gets the activity's
            // android.R.id.content view as the banner container, which satisfies the two-part
            // check in setupBanners.
            if (mBannersDelegate != null && mBannersLayout == null) {
                mBannersLayout = activity.getWindow().getDecorView().findViewById (android.R.id.content);
            }

            // A one-element list carries the result out of the anonymous Runnable, because the
            // Runnable can capture only effectively final locals.
            final List<ServiceManager> srvMgrHolder = new ArrayList<ServiceManager>();
            srvMgrHolder.add(null);

            Runnable setupRunnable = new Runnable() {
                @Override
                public void run() {
                    ServiceManager srvMgr = ServiceManager.setup(json, activity, delegate, language);
                    // Inside the anonymous class, this is the Runnable itself, the same object the
                    // caller locks below, so the notify reaches the waiting thread.
                    synchronized (this) {
                        srvMgrHolder.set(0, srvMgr);
                        this.notify();
                    }
                }
            };
            // The caller holds the Runnable's monitor while posting it, and the Runnable must take
            // that same monitor to store the result and notify. When this is called off the UI
            // thread, the Runnable cannot enter its block until wait() below releases the monitor,
            // so the notify is not lost.
            synchronized (setupRunnable) {
                activity.runOnUiThread(setupRunnable);

                try {
                    // Waits with no timeout; the holder is read only after the Runnable has stored
                    // into it or the wait was interrupted.
                    setupRunnable.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait reports a null result, even if setup later completes on
                    // the UI thread.
                    srvMgrHolder.set(0, null);
                }
            }

            Log.d(TAG, "unityStart return with " + srvMgrHolder.get(0));
            retval = srvMgrHolder.get(0);
        }

        return retval;
    }
    //---------------------------------------------------------------------------------------------
    private static boolean createServiceManager (JSONObject root, Activity activity, String languageArg) throws JSONException {
        // Validates the global section and creates the singleton from it. It returns false, with a
        // log line, when global, store or orientation is missing, or when language is needed and
        // missing. Optional fields get defaults, and a getLong or getString on an unconvertible
        // value throws JSONException to setup.
        boolean retval = false;

        if (!root.has(PSDK_SERVICE_PARAM_GLOBAL)) {
            Log.e(TAG, "failed to get global paramters from psdk.json, can't create ServiceManager");
        }
        else {
            JSONObject global = root.getJSONObject(PSDK_SERVICE_PARAM_GLOBAL);

            if (!global.has("store")) {
                Log.e(TAG, "'store' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
            }
            else {
                String store = global.getString("store");

                String language;
                // A non-empty language argument wins; only a null or empty argument makes the
                // "language" key mandatory. For example, passing "fr" with no language key in
                // psdk.json still succeeds.
                if ((languageArg == null) || languageArg.isEmpty()) {
                    if (!global.has("language")) {
                        Log.e(TAG, "'language' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
                        return false;
                    }
                    language = global.getString("language");
                } else {
                    language = languageArg;
                }

                if (!global.has("orientation")) {
                    Log.e(TAG, "'orientation' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
                }
                else {
                    String orientation = global.getString("orientation");

                    // Defaults are 5 * 60 = 300 and 60 * 60 = 3600, in whatever unit
                    // AppLifeCycleMgr.setConfigParams works with.
                    long sessionTime = (global.has("sessionTime") ? global.getLong("sessionTime") : 5 * 60);
                    final long restartTime = (global.has("restartTime") ? global.getLong("restartTime") : 60 * 60);

                    // "unknown" and null are the fallbacks for sdkVersion and gameEngine; both go
                    // only to the configuration fetcher.
                    String sdkVersion = (global.has("sdkVersion") ? global.getString("sdkVersion") : "unknown");
                    String gameEngine = (global.has("gameEngine") ? global.getString("gameEngine") : null);

                    // Reports true even when an existing singleton was reused and these values
                    // were ignored.
                    ServiceManager.setup(store, language, orientation, activity, sessionTime, restartTime, sdkVersion, gameEngine);
                    retval = true;
                }
            }
        }

        return retval;
    }
    //---------------------------------------------------------------------------------------------
    private boolean getBoolParam (JSONObject srcJsonObj, String param, boolean defaultVal) throws JSONException {
        // Treats only the string "yes", in any letter case, as true. Any other present value,
        // including "true", gives false, and an absent key gives defaultVal. Example:
        // "enabled":"YES" is true, while "enabled":"1" is false.
        return srcJsonObj.has(param) ? srcJsonObj.getString(param).compareToIgnoreCase ("yes") == 0 : defaultVal;
    }
    //---------------------------------------------------------------------------------------------
    private boolean isServiceEnabled (JSONObject serviceJsonObj) throws JSONException {
        // An absent "enabled" counts as disabled, so a section must say "enabled":"yes" to be
        // used.
        return getBoolParam(serviceJsonObj, "enabled", false);
    }
    //---------------------------------------------------------------------------------------------
    private Map<String, String> jsonKeyValueToMap (JSONObject obj) throws JSONException {
        // Copies each top-level key of obj into a new map, reading every value through getString.
        // An empty object gives an empty, non-null map.
        Map<String, String> theMap = new HashMap<String, String>();

        Iterator<?> keys = obj.keys();

        while( keys.hasNext() ) {
            String key = (String) keys.next();
            String value = obj.getString(key);

            theMap.put(key, value);
        }

        return theMap;
    }
    //---------------------------------------------------------------------------------------------
    private void setupAppShelfService (JSONObject psdkJsonObj) throws JSONException {
        // Called from setupLocationMgrService with the locationMgr section, so "appShelf" is
        // looked up inside that section, never at the psdk.json root.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_APP_SHELF)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_APP_SHELF);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "appShelf is disabled");
            }
            else {
                //AppShelf
                if (mAppShelfParams == null) {
                    // Only the first enabled pass creates the holder; a later setup on the same
                    // singleton keeps these values.
                    mAppShelfParams = new ServiceManager.AppShelfParams();

                    // serverDomain and fallbackDomain stay null when absent and reach the AppShelf
                    // constructor as null.
                    if (obj.has("serverDomain"))
                        mAppShelfParams.serverDomain = obj.getString("serverDomain");
                    else
                        mAppShelfParams.serverDomain = null;

                    if (obj.has("fallbackDomain"))
                        mAppShelfParams.fallbackDomain = obj.getString("fallbackDomain");
                    else
                        mAppShelfParams.fallbackDomain = null;

                    mAppShelfParams.openOnNewActivity = getBoolParam (obj, "openOnNewActivity", false);

                    // Each location name maps to its string value; validateConfiguration later
                    // checks the names against its fixed location lists.
                    if (obj.has("locations")) {
                        Map<String, String> locationMap = new HashMap<String, String>();

                        JSONObject locationsObj = obj.getJSONObject("locations");

                        Iterator<?> keys = locationsObj.keys();
                        while( keys.hasNext() ) {
                            String key = (String) keys.next();
                            String value = locationsObj.getString(key);

                            locationMap.put(key, value);
                        }

                        mAppShelfParams.locations = locationMap;
                    }
                    else
                        mAppShelfParams.locations = new HashMap<String, String>();
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupInterstitialService (JSONObject psdkJsonObj) throws JSONException {
        // Also read from the locationMgr section; a missing "config" object leaves config null.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_INTERSTITIAL)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_INTERSTITIAL);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "interstitial is disabled");
            }
            else {
                if (mInterstitialParams == null) {
                    mInterstitialParams = new ServiceManager.InterstitialParams();

                    if (obj.has("config")) {
                        JSONObject configObj = obj.getJSONObject("config");
                        mInterstitialParams.config = jsonKeyValueToMap(configObj);
                    }
                    else
                        mInterstitialParams.config = null;
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupChartboostService (JSONObject psdkJsonObj) throws JSONException {
        // Read from the locationMgr section; the whole section object becomes the config map, as
        // described at ChartboostParams.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_CHARTBOOST)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_CHARTBOOST);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "chartboost is disabled");
            }
            else {
                if (mChartboostParams == null) {
                    mChartboostParams = new ServiceManager.ChartboostParams();
                    mChartboostParams.config = jsonKeyValueToMap(obj);
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupLocationMgrService (JSONObject psdkJsonObj) throws JSONException {
        // With no LocationMgrDelegate registered, the locationMgr section and its nested sections
        // are ignored without any log line.
        if (mLocationMgrDelegate != null) {
            if (psdkJsonObj.has(PSDK_SERVICE_PARAM_LOCATION_MGR)) {
                JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_LOCATION_MGR);
                if (!isServiceEnabled(obj)) {
                    Log.d(TAG, "LocationMgr is disabled");
                } else {
                    // This check runs before the holder is built. A config with locationMgr
                    // enabled and the fetcher disabled therefore throws out of setup, past its
                    // JSONException handler.
                    if (mConfigurationFetcherParams == null)
                        throw (new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and LocationMgr is depended on it"));

                    if (mLocationMgrParams == null) {
                        mLocationMgrParams = new ServiceManager.LocationMgrParams();

                        if (obj.has("config")) {
                            JSONObject confObj = obj.getJSONObject("config");
                            mLocationMgrParams.config = jsonKeyValueToMap(confObj);
                        } else
                            mLocationMgrParams.config = null;
                    }

                    //  child services of locationMgr
                    mServiceManager.setupAppShelfService(obj);
                    // The three nested sections are read from obj, the locationMgr section, and
                    // only when locationMgr itself is enabled.
                    mServiceManager.setupInterstitialService(obj);
                    mServiceManager.setupChartboostService(obj);

                    // Runs after the nested sections are read, because it checks the AppShelf
                    // locations against the chartboost locations and throws on any conflict.
                    validateConfiguration();
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupAnalytics (JSONObject psdkJsonObj) throws JSONException {
        // When the section is absent, mAnalyticsParams stays null and getAnalytics keeps returning
        // the no-op object.
        if (!psdkJsonObj.has(PSDK_SERVICE_PARAM_ANALYTICS)) {
            Log.d(TAG, "do not setup Analytics, psdk do not contain the key analytics");
        }
        else {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_ANALYTICS);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "Analytics is disabled");
            }
            else {
                // Enabled analytics requires the configurationFetcher section to have been
                // accepted first; this exception propagates out of setup.
                if (mConfigurationFetcherParams == null)
                    throw(new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and Analytics is depended on it"));

                if (mAnalyticsParams == null) {
                    mAnalyticsParams = new ServiceManager.AnalyticsParams();

                    if (obj.has("flurryKey"))
                        mAnalyticsParams.key = obj.getString("flurryKey");
                    else
                        mAnalyticsParams.key = null;

                    // Defaults to "yes" as a raw string.
                    if (obj.has("enableFlurryCrashReports"))
                        mAnalyticsParams.enableFlurryCrashReports = obj.getString("enableFlurryCrashReports");
                    else
                        mAnalyticsParams.enableFlurryCrashReports = "yes";
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupAppsFlyer (JSONObject psdkJsonObj) throws JSONException {
        // Same pattern as setupAnalytics: an absent or disabled section leaves the holder null,
        // and an enabled one requires the configuration fetcher.
        if (!psdkJsonObj.has(PSDK_SERVICE_PARAM_APPSFLYER)) {
            Log.d(TAG, "do not setup AppsFlyer, psdk do not contain the key appsFlyer");
        }
        else {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_APPSFLYER);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "AppsFlyer is disabled");
            }
            else {
                if (mConfigurationFetcherParams == null)
                    throw(new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and AppsFlyer is depended on it"));

                if (mAppsFlyerParams == null) {
                    mAppsFlyerParams = new ServiceManager.AppsFlyerParams();

                    // "devKey" fills the key field, which is null when the entry is absent.
                    if (obj.has("devKey"))
                        mAppsFlyerParams.key = obj.getString("devKey");
                    else
                        mAppsFlyerParams.key = null;

                    if (obj.has("enablePurchaseTracking"))
                        mAppsFlyerParams.enablePurchaseTracking = obj.getString("enablePurchaseTracking");
                    else
                        mAppsFlyerParams.enablePurchaseTracking = "yes";
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupReferrals (JSONObject psdkJsonObj) throws JSONException {
        // Referrals has no dependency check and no delegate gate; only "enabled":"yes" and an
        // optional trackingId matter.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_REFERRALS)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_REFERRALS);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "Referrals is disabled");
            }
            else {
                if (mReferralsParams == null) {
                    mReferralsParams = new ServiceManager.ReferralsParams();

                    if (obj.has("trackingId"))
                        mReferralsParams.trackingId = obj.getString("trackingId");
                    else
                        mReferralsParams.trackingId = null;
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupBanners (JSONObject psdkJsonObj) throws JSONException {
        // All three conditions must hold. The layout and delegate are read at setup time, so
        // registering them after start has no effect on this run.
        if (mBannersLayout != null && mBannersDelegate != null && psdkJsonObj.has(PSDK_SERVICE_PARAM_BANNERS)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_BANNERS);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "Banners is disabled");
            }
            else {
                if (mConfigurationFetcherParams == null)
                    throw(new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and Banners is depended on it"));

                if (mBannersParams == null) {
                    mBannersParams = new ServiceManager.BannersParams();

                    if (obj.has("config")) {
                        JSONObject confObj = obj.getJSONObject("config");
                        mBannersParams.config = jsonKeyValueToMap(confObj);
                    }
                    else
                        mBannersParams.config = null;
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupRuntimeConfig (JSONObject psdkJsonObj) throws JSONException {
        // An enabled runtimeConfig section is used by wire only when gameLevelData is not enabled.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_RUNTIME_CONFIG)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_RUNTIME_CONFIG);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "Runtime Config is disabled");
            }
            else {
                if (mRuntimeConfigParams == null) {
                    mRuntimeConfigParams = new ServiceManager.RuntimeConfigParams();

                    if  (obj.has("domain"))
                        mRuntimeConfigParams.domain = obj.getString("domain");
                    else
                        mRuntimeConfigParams.domain = null;

                    // The timeout is parsed from its string form. A non-numeric value throws
                    // NumberFormatException, which setup does not catch. Example: "timeout":"30"
                    // gives 30.
                    if  (obj.has("timeout"))
                        mRuntimeConfigParams.timeout = Long.parseLong (obj.getString("timeout"));
                    else
                        mRuntimeConfigParams.timeout = -1;
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupGameLevelData (JSONObject psdkJsonObj) throws JSONException {
        // Same domain and timeout handling as setupRuntimeConfig, plus localBaseDir for the
        // level-data init call.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_GAME_LEVEL_DATA)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_GAME_LEVEL_DATA);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "GameLevelData is disabled");
            }
            else {
                if (mGameLevelDataParams == null) {
                    mGameLevelDataParams = new ServiceManager.GameLevelDataParams();

                    if  (obj.has("domain"))
                        mGameLevelDataParams.domain = obj.getString("domain");
                    else
                        mGameLevelDataParams.domain = null;

                    if  (obj.has("timeout"))
                        mGameLevelDataParams.timeout = Long.parseLong (obj.getString("timeout"));
                    else
                        mGameLevelDataParams.timeout = -1;

                    if  (obj.has("localBaseDir"))
                        mGameLevelDataParams.localBaseDir = obj.getString("localBaseDir");
                    else
                        mGameLevelDataParams.localBaseDir = null;
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupRewardedAds (JSONObject psdkJsonObj) throws JSONException {
        // Needs a registered RewardedAdsDelegate as well as an enabled section.
        if (mRewardedAdsDelegate != null && psdkJsonObj.has(PSDK_SERVICE_PARAM_REWARDEDADS)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_REWARDEDADS);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "RewardedAds is disabled");
            }
            else {
                if (mConfigurationFetcherParams == null)
                    throw(new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and RewardedAds is depended on it"));

                if (mRewardedAdsParams == null) {
                    mRewardedAdsParams = new ServiceManager.RewardedAdsParams();

                    // Without a "keys" object the holder exists with keys still null, and that
                    // null reaches the rewarded-ads constructor.
                    if (obj.has("keys")) {
                        Map<String, String> keys = new HashMap<String, String>();

                        JSONObject keysObj = obj.getJSONObject("keys");

                        Iterator<?> jsonkeys = keysObj.keys();
                        while( jsonkeys.hasNext() ) {
                            String key = (String) jsonkeys.next();
                            String value = keysObj.getString(key);
                            keys.put(key, value);

                            Log.d(TAG, "rewardedAds key: " + key + ", value: " + value);
                        }

                        // Added after the JSON entries, so a "store" or "appVersion" key in
                        // psdk.json is overwritten by the global store and by the app version from
                        // appInfo.
                        keys.put ("store", mGlobalParams.store);
                        keys.put ("appVersion", mGlobalParams.appInfo.getAppVer());

                        mRewardedAdsParams.keys = keys;
                    }
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupSplash (JSONObject psdkJsonObj) throws JSONException {
        // Splash has no delegate gate and no dependency on the configuration fetcher.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_SPLASH)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_SPLASH);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "Splash is disabled");
            }
            else {
                if (mSplashParams == null) {
                    mSplashParams = new ServiceManager.SplashParams();

                    List<Pair <String, Long>> images = new ArrayList<Pair <String, Long>>();

                    if (obj.has("images")) {

                        JSONArray imagesArr = obj.getJSONArray("images");
                        for (int index = 0; index < imagesArr.length(); ++index) {
                            JSONObject image_obj = imagesArr.getJSONObject(index);

                            // Entries missing either key are skipped instead of failing the whole
                            // section.
                            if (!image_obj.has("imagepath") || !image_obj.has("mintime")) {
                                continue;
                            }

                            // mintime is read as a string and parsed with Long.parseLong, so a
                            // non-numeric value throws NumberFormatException out of setup.
                            // Example: {"imagepath":"a.png","mintime":"1500"} adds ("a.png",
                            // 1500).
                            images.add (new Pair<String, Long> (image_obj.getString("imagepath"), Long.parseLong(image_obj.getString("mintime"))));
                        }
                    }

                    // When nothing usable was found, either because "images" is absent or because
                    // every entry was skipped, a single ("Default.png", 1000) entry is used, so
                    // SplashImpl never receives an empty list.
                    if (images.isEmpty()) {
                        images.add (new Pair<String, Long> ("Default.png", Long.valueOf(1000)));
                    }

                    mSplashParams.splashScreens = images;
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupSocialGameService (JSONObject psdkJsonObj) throws JSONException {
        // Needs a registered SocialGameDelegate; the leaderboard and achievement maps are optional
        // and stay null when missing.
        if (mSocialGameDelegate != null && psdkJsonObj.has(PSDK_SERVICE_PARAM_SOCIALGAME)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_SOCIALGAME);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "SocialGame is disabled");
            }
            else {
                if (mConfigurationFetcherParams == null)
                    throw(new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and SocialGame is depended on it"));

                if (mSocialGameParams == null) {
                    mSocialGameParams = new ServiceManager.SocialGameParams();

                    if (obj.has("leaderboardsIds")) {
                        Map<String, String> leaderboardsIds = new HashMap<String, String>();
                        JSONObject leaderboardsObj = obj.getJSONObject("leaderboardsIds");
                        Iterator<?> jsonkeys = leaderboardsObj.keys();
                        while( jsonkeys.hasNext() ) {
                            String key = (String) jsonkeys.next();
                            String value = leaderboardsObj.getString(key);
                            leaderboardsIds.put(key, value);
                            Log.d(TAG, "leaderboards key: " + key + ", value: " + value);
                        }
                        mSocialGameParams.mLeaderboard = leaderboardsIds;
                    }

                    if (obj.has("achievementsIds")) {
                        Map<String, String> achievementsIds = new HashMap<String, String>();
                        JSONObject achievementsObj = obj.getJSONObject("achievementsIds");
                        Iterator<?> jsonkeys = achievementsObj.keys();
                        while( jsonkeys.hasNext() ) {
                            String key = (String) jsonkeys.next();
                            String value = achievementsObj.getString(key);
                            achievementsIds.put(key, value);
                            Log.d(TAG, "achievements key: " + key + ", value: " + value);
                        }
                        mSocialGameParams.mAchievement = achievementsIds;
                    }
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private void setupConfigurationFetcher (JSONObject psdkJsonObj) throws JSONException {
        // Must run before the dependent setups. A disabled or absent section leaves
        // mConfigurationFetcherParams null, which makes any enabled dependent section throw.
        if (psdkJsonObj.has(PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER)) {
            JSONObject obj = psdkJsonObj.getJSONObject(PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER);
            if (!isServiceEnabled(obj)) {
                Log.d(TAG, "Configuration Fetcher is disabled");
            }
            else {
                if (mConfigurationFetcherParams == null) {
                    mConfigurationFetcherParams = new ServiceManager.ConfigurationFetcherParams();

                    // config stays null when missing and is passed to the fetcher as null.
                    if (obj.has("config")) {
                        JSONObject confObj = obj.getJSONObject("config");
                        mConfigurationFetcherParams.config = jsonKeyValueToMap(confObj);
                    }
                    else
                        mConfigurationFetcherParams.config = null;
                }
            }

        }
    }
    //---------------------------------------------------------------------------------------------
    private static void validateConfiguration () {
        // Ten primary location names may be used by AppShelf or chartboost; the two secondary
        // names may be used only by AppShelf.
        List <String>primaryLocations = Arrays.asList("sessionStart", "sceneTransitions", "xmlMarketingHook1", "xmlMarketingHook2", "xmlMarketingHook3", "xmlMarketingHook4", "xmlMarketingHook5", "preLevel", "postLevel", "replayLevel");
        List <String>secondaryLocations = Arrays.asList("moreApps", "moreAppsInThisSeries");
        Set <String>appshelfLocations = new HashSet<String>();

        //----- validate AppShelf locations ------//
        if (mServiceManager.mAppShelfParams != null) {
            // Any AppShelf location outside both lists throws; every accepted name is remembered
            // for the overlap check below.
            for (Map.Entry<String, String> appshelfEntry : mServiceManager.mAppShelfParams.locations.entrySet()) {
                if (!secondaryLocations.contains(appshelfEntry.getKey()) && !primaryLocations.contains(appshelfEntry.getKey()))
                    throw(new RuntimeException("Invalid AppShelf location name: " + appshelfEntry.getKey()));

                appshelfLocations.add (appshelfEntry.getKey());
            }
        }

        //----- validate Chartboost locations ------//
        if (mServiceManager.mChartboostParams != null) {
            // Null when the chartboost section has no chartboostLocations, in which case no
            // location is checked.
            String chartboostLocs = mServiceManager.mChartboostParams.config.get("chartboostLocations");
            if (chartboostLocs != null) {
                // Splits on bare commas without trimming, so "preLevel, postLevel" yields "
                // postLevel", which is not in the list and throws.
                for (String loc : chartboostLocs.split(",")) {
                    if (!primaryLocations.contains(loc))
                        throw(new RuntimeException("Invalid Chartboost location name: " + loc));

                    // A location may belong to only one of the two. AppShelf locations {preLevel}
                    // with chartboostLocations "preLevel,postLevel" throw on preLevel.
                    if (appshelfLocations.contains (loc))
                        throw(new RuntimeException("Invalid configuration, location '" + loc + "' exist in both AppShelf and Chartboost"));
                }
            }
        }

    }
    //---------------------------------------------------------------------------------------------
    private boolean wire(StartupDelegate delegate) {
        // Returns true at once when already wired. Otherwise it creates each service whose holder
        // is non-null, in a fixed order, and returns false if any creation throws.
        boolean retval = true;

        if (!mWired) {
            boolean createdSucc = true;
            // Set before creation starts, so a nested call to wire during creation returns true
            // without creating anything; a failed run resets it at the end.
            mWired = true;

            // Created before any service because the constructors below take it, and sessionTime
            // and restartTime are applied before the logger registers with it.
            mAppLifeCycleMgr = new AppLifeCycleMgr(delegate, mGlobalParams.activity);
            mAppLifeCycleMgr.setConfigParams(mGlobalParams.sessionTime, mGlobalParams.restartTime);

            mLogger = new PublishingSDKAppLogger(mGlobalParams.store, mGlobalParams.appInfo);
            // Logging starts switched off; setLogLevel can raise it later.
            mLogger.mLogLevel = PublishingSDKAppLogger.None;
            mAppLifeCycleMgr.register(mLogger);

            try {
                // Splash is created first and handed to the life-cycle manager.
                if (mSplashParams != null) {
                    Log.d(TAG, "create and initialize Splash object");
                    createSplash();
                    mAppLifeCycleMgr.setSplash (mSplash);
                }

                // When gameLevelData is enabled, its holder supplies RuntimeConfig's domain and
                // timeout and mRuntimeConfigParams is ignored. For example, with both sections
                // enabled, one RuntimeConfig is built using gameLevelData's domain, and then
                // GameLevelData is initialized.
                if (mGameLevelDataParams != null) {
                    Log.d(TAG, "create and initialize GameLevelData and RuntimeConfig objects");
                    createRuntimeConfig(mGameLevelDataParams);
                    initializeGameLevelData();
                } else if (mRuntimeConfigParams != null) {
                    Log.d(TAG, "create and initialize RuntimeConfig object");
                    createRuntimeConfig(mRuntimeConfigParams);
                }

                // The fetcher is created before analytics and the location services; the setup
                // checks ensure its holder exists whenever any of those holders does.
                if (mConfigurationFetcherParams != null) {
                    Log.d(TAG, "create and initialize ConfigurationFetcher object");
                    createConfigurationFetcherService();
                }

                if (mAnalyticsParams != null) {
                    Log.d(TAG, "create and initialize Analytics object");
                    createAnalytics();
                }

                // The location manager must exist before the three services below. AppShelf
                // receives it as its LocationInternalDelegate, and interstitials and chartboost
                // are created by invoking methods on it.
                if (mLocationMgrParams != null) {
                    Log.d(TAG, "create and initialize LocationMgr object");
                    createLocationMgr();

                    if (mAppShelfParams != null) {
                        Log.d(TAG, "create and initialize AppShelfService object");
                        createAppShelfService();
                        // Runs after createAppShelfService, because it passes mAppShelfService
                        // into the location manager.
                        wireAppshelfServiceWithLocationMgr();
                    }

                    if (mInterstitialParams != null) {
                        Log.d(TAG, "create and initialize Interstitials object");
                        createInterstitialService();
                    }

                    if (mChartboostParams != null) {
                        Log.d(TAG, "create and initialize Interstitials object");
                        createChartboostService();
                    }
                }

                // Banners, rewarded ads, social game, AppsFlyer and referrals do not depend on one
                // another and are created only when their holders exist.
                if (mBannersParams != null) {
                    Log.d(TAG, "create and initialize Banners object");
                    createBannersService();
                }

                if (mRewardedAdsParams != null) {
                    Log.d(TAG, "create and initialize Rewarded Ads object");
                    createRewardedAdsService();
                }

                if (mSocialGameParams != null) {
                    Log.d(TAG, "create and initialize Social Game object");
                    createSocialGameService();
                }

                if (mAppsFlyerParams != null) {
                    createAppsFlyer();
                }

                if (mReferralsParams != null) {
                    createReferrals();
                }

            } catch (Exception e) {
                // Any exception from a create method, including those they rethrow after logging,
                // stops the remaining creations; services created earlier stay assigned.
                Log.e(TAG, e.toString());
                createdSucc = false;
            }

            retval = createdSucc;
            // A failed wire leaves mWired false. The next setup on the same singleton keeps the
            // already filled holders and reruns this whole sequence, building new objects,
            // including a new AppLifeCycleMgr.
            mWired = createdSucc;
        }

        return retval;
    }
    //---------------------------------------------------------------------------------------------
    private void wireAppshelfServiceWithLocationMgr () throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Looks up LocationMgrImpl by name and invokes two of its declared methods on
        // mLocationMgr: setAppshelfService with the new AppShelf service, then initLocations with
        // the AppShelf location map. Every failure is logged and rethrown to wire.
        Class<?> LocationMgrImplClass = null;

        try {
            LocationMgrImplClass = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");

            throw (e);
        }

        Method setAppshelfService = null;
        try {
            // getDeclaredMethod matches the exact parameter type AppShelfService, and
            // setAccessible allows the call even when the method is not public.
            setAppshelfService = LocationMgrImplClass.getDeclaredMethod("setAppshelfService", AppShelfService.class);
            setAppshelfService.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }

        try {
            // mLocationMgr has to be a LocationMgrImpl instance, otherwise invoke throws
            // IllegalArgumentException.
            setAppshelfService.invoke(mLocationMgr, mAppShelfService);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);
        }

        Method initLocations = null;
        try {
            initLocations = LocationMgrImplClass.getDeclaredMethod("initLocations", Map.class);
            initLocations.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }

        try {
            // Passes the locations map, which is an empty map when psdk.json listed none.
            initLocations.invoke(mLocationMgr, mAppShelfParams.locations);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);
        }

    }
    //---------------------------------------------------------------------------------------------
    private void createAppsFlyer () throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Every create method follows the same reflection pattern. It loads the implementation
        // class by name, finds its declared constructor by exact parameter types, makes it
        // accessible, calls it and casts the result to the service interface. Each failure is
        // logged and rethrown so that wire stops.
        Class<?> AppsFlyerImpl = null;

        try {
            AppsFlyerImpl = Class.forName("com.privotec.publishingsdk.appsflyer.AppsFlyerImpl");
        }
        catch (ClassNotFoundException e) {
            // The message takes a method name from frame 2 of the current thread's stack. On
            // Android, frames 0 and 1 belong to the stack query itself, so this frame names the
            // method doing the reflection.
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkappsflyer.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            // The constructor is matched by position and exact type. The two String parameters
            // receive the key and the enablePurchaseTracking flag in that order, and swapping them
            // would still match.
            constructor = AppsFlyerImpl.getDeclaredConstructor(PublishingSDKAppInfo.class, String.class, String.class, AppLifeCycleMgr.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            // A null key from psdk.json is passed through unchanged.
            instance = constructor.newInstance(mGlobalParams.appInfo, mAppsFlyerParams.key, mAppsFlyerParams.enablePurchaseTracking, mAppLifeCycleMgr);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            // InvocationTargetException wraps the exception thrown by the AppsFlyerImpl
            // constructor itself; the printed stack trace includes that cause.
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        // The cast requires AppsFlyerImpl to implement AppsFlyer; otherwise ClassCastException
        // reaches wire's catch.
        mAppsFlyer = (AppsFlyer)instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createAnalytics () throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Same pattern for the analytics implementation; success replaces the no-op object
        // assigned in the constructor.
        Class<?> AnalyticsImpl = null;

        try {
            AnalyticsImpl = Class.forName("com.privotec.publishingsdk.analytics.AnalyticsImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkanalytics.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            // The two Strings are the "flurryKey" value and the crash-report flag, in that order.
            constructor = AnalyticsImpl.getDeclaredConstructor(PublishingSDKAppInfo.class, String.class, String.class, AppLifeCycleMgr.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(mGlobalParams.appInfo, mAnalyticsParams.key, mAnalyticsParams.enableFlurryCrashReports, mAppLifeCycleMgr);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        // Assigned only after construction succeeded, so a failure leaves the no-op analytics in
        // place.
        mAnalytics = (Analytics)instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createRuntimeConfig (RuntimeConfigParams runtimeConfigParams) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Builds RuntimeConfigImpl in two steps: it constructs it with the life-cycle manager,
        // then calls its declared initialize with an HttpConnector, the store, the app info and
        // the timeout. runtimeConfigParams is either mGameLevelDataParams or mRuntimeConfigParams,
        // as chosen in wire.
        Class<?> RuntimeConfigImpl = null;

        try {
            RuntimeConfigImpl = Class.forName("com.privotec.publishingsdk.runtimeconfig.RuntimeConfigImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file runtimeconfig.jar included in the project?");

            throw (e);
        }

        Object instance = null;

        Constructor constructor = null;
        try {
            constructor = RuntimeConfigImpl.getDeclaredConstructor(AppLifeCycleMgr.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        try {
            instance = constructor.newInstance(mAppLifeCycleMgr);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        Method initialize = null;
        try {
            // long.class matches a primitive long parameter; invoke unboxes the timeout argument
            // into it.
            initialize = RuntimeConfigImpl.getDeclaredMethod("initialize", Connector.class, String.class, PublishingSDKAppInfo.class, long.class);
            initialize.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }

        try {
            // A new HttpConnector is built from the section's domain, which may be null when
            // "domain" was absent.
            initialize.invoke(instance, new HttpConnector(runtimeConfigParams.domain), mGlobalParams.store, mGlobalParams.appInfo, runtimeConfigParams.timeout);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);
        }

        // Stored only after initialize has returned, so mRuntimeConfig never holds a constructed
        // but uninitialized instance.
        mRuntimeConfig = (RuntimeConfig) instance;

    }
    //---------------------------------------------------------------------------------------------
    private void initializeGameLevelData () throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Builds GameLevelDataImpl with the activity as its Context, then calls init with the
        // language from setup and localBaseDir. wire calls it right after createRuntimeConfig.
        Class<?> GameLevelDataImpl = null;

        try {
            GameLevelDataImpl = Class.forName("com.privotec.publishingsdk.gld.GameLevelDataImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file gameleveldata.jar included in the project?");

            throw (e);
        }

        Object instance = null;

        Constructor constructor = null;
        try {
            // The constructor is looked up with Context.class, and the Activity passed below
            // matches it because Activity is a Context.
            constructor = GameLevelDataImpl.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw (e);
        }

        try {
            instance = constructor.newInstance(mGlobalParams.activity);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw (e);
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw (e);
        }

        Method initialize = null;
        try {
            // getMethod, unlike the getDeclaredMethod used elsewhere, finds only public methods,
            // inherited ones included. No setAccessible call follows, so init has to be public.
            initialize = GameLevelDataImpl.getMethod("init", String.class, String.class);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw (e);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw (e);
        }

        try {
            // Uses the language fixed at setup; a later setLanguage reaches the level data through
            // the Language cast instead.
            initialize.invoke(instance, mGlobalParams.language, mGameLevelDataParams.localBaseDir);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw (e);
        }

        mGameLevelData = (GameLevelData) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createConfigurationFetcherService () throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // The fetcher constructor takes eight arguments, five of them Strings. The order here must
        // match the implementation exactly, because same-typed parameters are matched by position
        // only.
        Class<?> ConfigurationFetcherImpl = null;

        try {
            ConfigurationFetcherImpl = Class.forName("com.privotec.publishingsdk.configurationfetcher.ConfigurationFetcherImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file configurationfetcher.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            constructor = ConfigurationFetcherImpl.getDeclaredConstructor(PublishingSDKAppInfo.class, AppLifeCycleMgr.class, String.class, String.class, Map.class, String.class, String.class, String.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            // The arguments go in this order: language, store, the config map (possibly null),
            // sdkVersion ("unknown" by default), gameEngine (possibly null), then orientation.
            instance = constructor.newInstance(mGlobalParams.appInfo, mAppLifeCycleMgr, mGlobalParams.language, mGlobalParams.store, mConfigurationFetcherParams.config, mGlobalParams.sdkVersion, mGlobalParams.gameEngine, mGlobalParams.orientation);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        mConfigurationFetcher = (ConfigurationFetcher) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createSplash () throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Constructs SplashImpl with the activity, the life-cycle manager and the orientation,
        // then passes it the splash list through its declared setSplashScreens method.
        Class<?> SplashImpl = null;

        try {
            SplashImpl = Class.forName("com.privotec.publishingsdk.splash.SplashImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file splash.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            constructor = SplashImpl.getDeclaredConstructor(Activity.class, AppLifeCycleMgr.class, String.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw (e);
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(mGlobalParams.activity, mAppLifeCycleMgr, mGlobalParams.orientation);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw (e);
        }

        Method initialize = null;
        try {
            // List.class matches the parameter by its erased type; the elements are the
            // Pair<String, Long> entries built by setupSplash.
            initialize = SplashImpl.getDeclaredMethod("setSplashScreens", List.class);
            initialize.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw (e);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw (e);
        }

        try {
            initialize.invoke(instance, mSplashParams.splashScreens);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw (e);
        }

        // wire hands this to the life-cycle manager right after creation.
        mSplash = (Splash) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createAppShelfService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Constructs AppShelfServiceImpl with ten arguments, including mLocationMgr as its
        // LocationInternalDelegate, so it has to run after createLocationMgr.
        Class<?> AppshelfServiceImplClass = null;

        try {
            AppshelfServiceImplClass = Class.forName("com.privotec.publishingsdk.monetization.appshelf.AppShelfServiceImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            // Boolean.TYPE is the primitive boolean type and matches a boolean parameter; the five
            // String parameters are matched by position.
            constructor = AppshelfServiceImplClass.getDeclaredConstructor(AppLifeCycleMgr.class, String.class, String.class, String.class, String.class, String.class, PublishingSDKAppInfo.class, LocationInternalDelegate.class, AppshelfDelegate.class, Boolean.TYPE);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            // The String arguments go in the order store, fallbackDomain, serverDomain, language,
            // orientation, with fallbackDomain before serverDomain. mAppshelfDelegate may be null
            // here.
            instance = constructor.newInstance(mAppLifeCycleMgr, mGlobalParams.store, mAppShelfParams.fallbackDomain, mAppShelfParams.serverDomain, mGlobalParams.language, mGlobalParams.orientation, mGlobalParams.appInfo, mLocationMgr, mAppshelfDelegate, mAppShelfParams.openOnNewActivity);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        mAppShelfService = (AppShelfService) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createLocationMgr() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Constructs LocationMgrImpl with the app info, the registered LocationMgrDelegate and the
        // possibly null config map; the later AppShelf, interstitial and chartboost steps in wire
        // act on this instance.
        Class<?> LocationMgrImplClass = null;

        try {
            LocationMgrImplClass = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            constructor = LocationMgrImplClass.getDeclaredConstructor(PublishingSDKAppInfo.class, LocationMgrDelegate.class, Map.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(mGlobalParams.appInfo, mLocationMgrDelegate, mLocationMgrParams.config);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        mLocationMgr = (LocationMgr) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createBannersService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Constructs BannersImpl with the banner container and delegate captured at setup. Its
        // three String arguments are language, orientation and store, in that order.
        Class<?> BannersImplClass = null;

        try {
            BannersImplClass = Class.forName("com.privotec.publishingsdk.banners.BannersImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file banners.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            constructor = BannersImplClass.getDeclaredConstructor(PublishingSDKAppInfo.class, Map.class, AppLifeCycleMgr.class, ViewGroup.class, String.class, String.class, String.class, BannersDelegate.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(mGlobalParams.appInfo, mBannersParams.config, mAppLifeCycleMgr, mBannersLayout, mGlobalParams.language, mGlobalParams.orientation, mGlobalParams.store, mBannersDelegate);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        mBanners = (Banners) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createRewardedAdsService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Constructs RewardedAdsServiceImpl with the delegate, the key map, the activity and the
        // life-cycle manager. The key map includes store and appVersion, or is null when "keys"
        // was absent.
        Class<?> RewardedAdsServiceImplClass = null;

        try {
            RewardedAdsServiceImplClass = Class.forName("com.privotec.publishingsdk.rewardedads.RewardedAdsServiceImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            constructor = RewardedAdsServiceImplClass.getDeclaredConstructor(RewardedAdsDelegate.class, Map.class, Activity.class, AppLifeCycleMgr.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(mRewardedAdsDelegate, mRewardedAdsParams.keys, mGlobalParams.activity, mAppLifeCycleMgr);

        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        mRewardedAdsService = (RewardedAdsService) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createSocialGameService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Constructs SocialGameServiceImpl with the delegate, the leaderboard map, the achievement
        // map and the activity; either map may be null. This service does not receive the
        // life-cycle manager.
        Class<?> SocialGameServiceImplClass = null;

        try {
            SocialGameServiceImplClass = Class.forName("com.privotec.publishingsdk.socialgame.SocialGameServiceImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file socialgame.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            // Both Map parameters are matched by position: leaderboards first, achievements
            // second.
            constructor = SocialGameServiceImplClass.getDeclaredConstructor(SocialGameDelegate.class, Map.class, Map.class, Activity.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(mSocialGameDelegate, mSocialGameParams.mLeaderboard, mSocialGameParams.mAchievement, mGlobalParams.activity);

        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }

        mSocialGameService = (SocialGameService) instance;
    }
    //---------------------------------------------------------------------------------------------
    private void createChartboostService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Creates no object here. It invokes createChartboostService on the existing
        // LocationMgrImpl with the chartboost config and the life-cycle manager; any return value
        // is discarded and no field of this class changes.
        Class<?> LocationMgrImplClass = null;

        try {
            LocationMgrImplClass = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");

            throw (e);
        }

        Method createChartboostService = null;
        try {
            createChartboostService = LocationMgrImplClass.getDeclaredMethod("createChartboostService", Map.class, AppLifeCycleMgr.class);
            createChartboostService.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }

        try {
            createChartboostService.invoke(mLocationMgr, mChartboostParams.config, mAppLifeCycleMgr);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);
        }
    }
    //---------------------------------------------------------------------------------------------
    private void createInterstitialService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Same as createChartboostService, but it calls createInterstitialService on
        // LocationMgrImpl and also passes the language from setup.
        Class<?> LocationMgrImplClass = null;

        try {
            LocationMgrImplClass = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");

            throw (e);
        }

        Method createInterstitialService = null;
        try {
            createInterstitialService = LocationMgrImplClass.getDeclaredMethod("createInterstitialService", Map.class, AppLifeCycleMgr.class, String.class);
            createInterstitialService.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }

        try {
            // mInterstitialParams.config may be null when the section has no "config" object.
            createInterstitialService.invoke(mLocationMgr, mInterstitialParams.config, mAppLifeCycleMgr, mGlobalParams.language);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            throw (e);
        }
    }
    //---------------------------------------------------------------------------------------------
    private void createReferrals() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Constructs Referrals with the activity from appInfo and the tracking id; the new object
        // is not kept in any field.
        Class<?> Referrals = null;

        try {
            Referrals = Class.forName("com.privotec.publishingsdk.googleanalytics.Referrals");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkgoogleanalytics.jar included in the project?");

            throw (e);
        }

        Constructor constructor = null;
        try {
            constructor = Referrals.getDeclaredConstructor(Activity.class, String.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            throw (e);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            throw (e);
        }

        try {
            // The instance is discarded, but a failure still stops wire through the rethrows
            // below.
            constructor.newInstance(mGlobalParams.appInfo.getActivity(), mReferralsParams.trackingId);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            throw (e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw (e);

        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            throw (e);
        }
    }
    //---------------------------------------------------------------------------------------------
    public ConfigurationFetcher getConfigurationFetcher() {
        // Each service getter returns null when its section was absent, disabled or gated off by a
        // missing delegate, or when wire threw before creating it. getAnalytics falls back to the
        // no-op object instead, and the life-cycle manager and logger are null only before wire
        // has run.
        return mConfigurationFetcher;
    }

    public RuntimeConfig getRuntimeConfig() {
        return mRuntimeConfig;
    }

    /**
     * Returns the no-op analytics unless createAnalytics succeeded.
     */
    public Analytics getAnalytics() {
        return mAnalytics;
    }

    public GameLevelData getGameLevelData() {
        return mGameLevelData;
    }

    public AppShelfService getAppShelfService() {
        return mAppShelfService;
    }

    public LocationMgr getLocationMgr() {
        return mLocationMgr;
    }

    public RewardedAdsService getRewardedAdsService() {
        return mRewardedAdsService;
    }

    public SocialGameService getSocialGameService() {
        return mSocialGameService;
    }

    public Banners getBanners() {
        return mBanners;
    }

    public AppLifeCycleMgr getAppLifeCycleMgr() {
        return mAppLifeCycleMgr;
    }

    public AppsFlyer getAppsFlyer() {return mAppsFlyer;}

    public PublishingSDKAppLogger getLogger() {
        return mLogger;
    }

    /**
     * Forwards the language to AppShelf, GameLevelData, the configuration fetcher and banners when
     * they exist, by casting each to Language; an implementation that does not implement Language
     * throws ClassCastException. Other services and mGlobalParams.language keep the language from
     * setup.
     */
    public void setLanguage (String language) {
        if (mAppShelfService != null) {
            ((Language)mAppShelfService).setLanguage(language);
        }

        if (mGameLevelData != null) {
            ((Language)mGameLevelData).setLanguage (language);
        }

        if (mConfigurationFetcher != null) {
            ((Language)mConfigurationFetcher).setLanguage (language);
        }

        if (mBanners != null) {
            ((Language)mBanners).setLanguage (language);
        }
    }

    /**
     * Values outside the range None to Info fall back to None rather than being clamped, so for
     * example a value above Info switches logging off. Does nothing before wire has created the
     * logger.
     */
    public void setLogLevel (int logLevel) {
        if (mLogger != null) {
            if (logLevel < PublishingSDKAppLogger.None || logLevel > PublishingSDKAppLogger.Info) {
                mLogger.mLogLevel = PublishingSDKAppLogger.None;
            } else {
                mLogger.mLogLevel = logLevel;
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private class AnalyticsFake implements Analytics {

        /**
         * Analytics implementation installed by the constructor. Every method ignores its
         * arguments, so calls made while analytics is disabled or failed to load have no effect.
         */
        @Override
        public void logEvent(String eventId, Map<String, String> data) {

        }

        @Override
        public void logEvent(String eventId, Map<String, String> data, boolean timed) {

        }

        @Override
        public void endLogEvent(String eventId, Map<String, String> data) {

        }

        @Override
        public void logError(String err, String method) {

        }

        @Override
        public void startSceneTimedEvent(String eventId, Map<String, String> data) {

        }

        @Override
        public void endSceneTimedEvent(String eventId, Map<String, String> data) {

        }
    }
    //---------------------------------------------------------------------------------------------
    public static ServiceManager instance()
    {
        // Null before the first accepted global section and after onDestroy; it is non-null even
        // when wire failed.
        return mServiceManager;
    }
    //---------------------------------------------------------------------------------------------
    private boolean addYouTubeViewToService (YouTubeWebView youTubeWebView, YouTubeWebViewDelegate delegate) {
        // Creates the YouTube service on first use with that call's delegate and keeps it; later
        // calls reuse it, so their delegate reaches only the view. It then invokes the service's
        // declared addView with the new view. Unlike the wire path, every failure here returns
        // false instead of throwing.
        if (mYouTubeService == null) {
            mYouTubeService = createYouTubeService(delegate);
            if (mYouTubeService == null) {
                return false;
            }
        }

        Class<?> YouTubeWebViewService = null;

        try {
            YouTubeWebViewService = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewService");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");

            return false;
        }

        Method addView = null;
        try {
            addView = YouTubeWebViewService.getDeclaredMethod("addView", YouTubeWebView.class);
            addView.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            return false;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            return false;
        }

        try {
            // mYouTubeService must be a YouTubeWebViewService instance for invoke to accept it as
            // the target.
            addView.invoke(mYouTubeService, youTubeWebView);
            return true;
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
        }

        // Reached only when invoke threw; the service created above stays cached.
        return false;
    }
    //---------------------------------------------------------------------------------------------
    private YouTubeWebView createYouTubeWebViewImpl(int width, int height, int x, int y, YouTubeWebViewDelegate delegate){
        // Returns null on any failure to load or construct YouTubeWebViewImpl. Width, height, x
        // and y are passed in that order as four ints, so their order must match the
        // implementation's constructor.
        Class<?> YouTubeWebViewImpl = null;

        try {
            YouTubeWebViewImpl = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewImpl");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");
            return null;
        }

        Constructor constructor = null;
        try {
            constructor = YouTubeWebViewImpl.getDeclaredConstructor(Activity.class, int.class, int.class, int.class, int.class, YouTubeWebViewDelegate.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            return null;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            return null;
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(mGlobalParams.activity, width, height, x, y, delegate);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            return null;
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            return null;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            return null;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            return null;
        }

        return (YouTubeWebView) instance;
    }
    //---------------------------------------------------------------------------------------------
    private YouTubeWebView createYouTubeService(YouTubeWebViewDelegate delegate) {
        // Constructs YouTubeWebViewService with the delegate and returns it typed as
        // YouTubeWebView, the type of mYouTubeService; a load or construction failure gives null.
        Class<?> YouTubeWebViewService = null;

        try {
            YouTubeWebViewService = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewService");
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");

            return null;
        }

        Constructor constructor = null;
        try {
            constructor = YouTubeWebViewService.getDeclaredConstructor(YouTubeWebViewDelegate.class);
            constructor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());

            return null;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());

            return null;
        }

        Object instance = null;
        try {
            instance = constructor.newInstance(delegate);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());

            return null;
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());

            return null;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            return null;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());

            return null;
        }

        return (YouTubeWebView)instance;
    }
    //---------------------------------------------------------------------------------------------
    public boolean isYoutubeSupported() {
        return false;
    }
    //---------------------------------------------------------------------------------------------
    public boolean createYouTubeWebView (int width, int height, int x, int y, YouTubeWebViewDelegate delegate) {
        // Builds the view first and only then registers it with the service. false means either
        // step failed, and a view built before a failed registration is dropped.
        boolean retval = false;

        YouTubeWebView youTubeWebView = createYouTubeWebViewImpl(width, height, x, y, delegate);
        if (youTubeWebView != null) {
            retval = addYouTubeViewToService(youTubeWebView, delegate);
        }

        return retval;
    }

    public YouTubeWebView getYouTubeService () {
        // Null until a createYouTubeWebView call has created the service.
        return mYouTubeService;
    }
}
