/*
 * Runs banner advertising by keeping a priority-ordered list of ad services, with the house ads
 * service always last, and showing the first one that is ready. The provider list comes from a
 * JSON string in the configuration and is rebuilt when that string changes. When a provider
 * reports failure, the next provider in the list is asked for an ad, and house ads are shown once
 * the next one is the house service. A timer asks the top provider for a new ad after each display
 * period. Pausing the app stops that timer, and resuming restarts it. A one-element array holds
 * the connectivity state and is shared with the ad services.
 */
package com.privotec.publishingsdk.banners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannersImpl extends AppLifeCycleDelegate implements BannersConfigurationDelegate, BannersInternalDelegate, Language, Banners {
    private static final String TAG = BannersImpl.class.getSimpleName();

    /**
     * Ads services in priority order, built by initializePriority; the house ads service is always
     * the last entry, so the list is never empty once built.
     */
    protected List<AdsService> mAdsServices;

    /**
     * Static, so it is shared by every instance; the constructor resets it, and showAd sets it so
     * onBannerShown fires only on the first banner after a hide.
     */
    static private boolean mBannerIsShown = false;
    /**
     * Set by show and cleared by hide; onBannerReady and onBannerFailed do nothing unless it is
     * true.
     */
    private boolean                 mShowRequested;
    /**
     * Milliseconds between rotation requests; 0 means rotation runs only from failures, as set in
     * onConfigurationUpdate.
     */
    private long                    mAdDisplayTime;
    private Timer                   mDisplayAdTimer;
    /**
     * True while a rotation timer was cancelled by onPaused; provider callbacks are ignored until
     * onResume clears it.
     */
    private boolean                 mResumeScheduler;
    BannersDelegate                 mDelegate;
    AdsService                      mCurrentlyShownAdsService;
    protected HouseAdsService       mHouseAdsService;
    /**
     * Last applied provider JSON string, compared in onConfigurationUpdate to decide whether the
     * services must be rebuilt.
     */
    String                          mBannersProvidersConfiguration;
    BannersConfiguration            mBannersConfiguration;
    PublishingSDKAppInfo            mAppInfo;
    /**
     * A one-element array rather than a boolean so the AdMob and real ads services share it by
     * reference and see updates from the connectivity receiver.
     */
    protected boolean[]             mConnectivity = {false};
    private boolean                 mShowBannerAds;
    private String                  mStore;
    private String                  mLocalAdMobKey;
    private int                     mAdHeight;
    private String                  mOrientation;
    private ViewGroup               mLayout;

    /**
     * The empty provider string is set before initAdsServices, so the first build holds only what
     * that string yields plus house ads; real providers come from onConfigurationUpdate.
     */
    protected BannersImpl (PublishingSDKAppInfo appInfo, Map<String, String> localParameters, AppLifeCycleMgr lifeCycleMgr, ViewGroup layout, String language, String orientation, String store, BannersDelegate delegate) {
        mBannerIsShown = false;
        mBannersConfiguration = new BannersConfiguration(localParameters, appInfo, store, language, orientation, this);
        lifeCycleMgr.register(this);
        lifeCycleMgr.register(mBannersConfiguration);
        mStore = store;
        mDelegate = delegate;
        mAppInfo = appInfo;
        mOrientation = orientation;
        mAdDisplayTime = 30000L;
        mResumeScheduler = false;
        mLayout = layout;
        mBannersProvidersConfiguration = "";
        mShowBannerAds = mBannersConfiguration.getBool("showBannerAds", true);
        initLocalAdMobKey(localParameters);
        initAdsServices();
        initConnectivityManager();
    }

    /**
     * Adds one service for a known provider name, matched without regard to case; unknown names
     * are logged and nothing is added.
     */
    private void  addProvider(String providerName, String parameters) {
        if (providerName.equalsIgnoreCase("admob")) {
            mAdsServices.add(createAdMobAdsService(parameters != null ? parameters : mLocalAdMobKey));
        } else if (providerName.equalsIgnoreCase("millennial")) {
            mAdsServices.add(createRealAdsService(parameters, "com.privotec.publishingsdk.adsproviders.millennial.MillennialAdsProviders", "Millennial"));
        } else if (providerName.equalsIgnoreCase("inmobi")) {
            mAdsServices.add(createRealAdsService(parameters, "com.privotec.publishingsdk.adsproviders.inmobi.InMobiAdsProviders", "Inmobi"));
        } else if (providerName.equalsIgnoreCase("applovin")) {
            mAdsServices.add(createRealAdsService(parameters, "com.privotec.publishingsdk.adsproviders.applovin.AppLovinAdsProviders", "Applovin"));
        } else if (providerName.equalsIgnoreCase("startapp")) {
            // StartApp needs a key pair such as "a;b", which splits into two non-empty parts; "a;"
            // splits into one part and "a;b;c" into three, so both are rejected without a log.
            if (parameters != null &&
                    !parameters.isEmpty()) {
                String[] adKeys = parameters.split(";");
                System.out.println(adKeys.length);
                if (adKeys.length == 2 && adKeys[0].length() > 0 && adKeys[1].length() > 0) {
                    mAdsServices.add(createRealAdsService(parameters, "com.privotec.publishingsdk.adsproviders.startapp.StartAppAdsProviders", "StartApp"));
                }
            }
        } else {
            Log.e(TAG, "provider: " + providerName + " is unknown");
        }
    }

    /**
     * Rebuilds the service list, picks the banner height from the screen size class, and gives
     * each service its own blocking view and the shared layout.
     */
    final void initAdsServices() {
        initializePriority();

        switch (Utils.calculateBannerSize(mAppInfo.getActivity(), mOrientation)) {
            case BannerSizeLarge:
                mAdHeight = 90;
                break;
            case BannerSizeMedium:
                mAdHeight = 60;
                break;
            default:
                mAdHeight = 50;
                break;
        }

        // Each service gets a new blocking view from createBlockingView, so no two services share
        // one.
        for (AdsService adsService : mAdsServices) {
            adsService.initialize(this, mBannersConfiguration, mAppInfo, createBlockingView(), mLayout);
        }
        try {
            // One-shot timer: it cancels itself when it fires, then loads the house ad on the UI
            // thread after 500 ms.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    mAppInfo.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mHouseAdsService.loadAd();
                        }
                    });
                }
            }, 500);
        } catch (Exception e) {
            Log.e(TAG, "banners: initAdsServices exception: " + e.getMessage());
        }
    }


    /**
     * Reads the AdMob key from the local parameters, taking the first "admob" entry that has an
     * adKey; entries without a provider key are logged and skipped.
     */
    private void initLocalAdMobKey(Map<String, String> localParameters) {
        String bannersProviders = localParameters.get("bannersProviders");
        if (bannersProviders != null) {
            try {
                JSONArray providersJsonArr = createJSONArray(bannersProviders);

                for (int i = 0; i < providersJsonArr.length(); ++i) {
                    JSONObject obj = providersJsonArr.getJSONObject(i);
                    if (!obj.has("provider")) {
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                    } else {
                        if (obj.getString("provider").equalsIgnoreCase("admob") && obj.has("adKey")) {
                            mLocalAdMobKey = obj.getString("adKey");
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
            }
        }
    }

    /**
     * An index past the end of the list is ignored, so callers may pass an index without checking
     * it.
     */
    final void requestNewAd(int adIdx) {
        Log.v(TAG, "banners: requestNewAd, idx: " + adIdx);
        if (adIdx < mAdsServices.size()) {
            mAdsServices.get(adIdx).requestNewAd();
        }
    }

    /**
     * Each call schedules one request to the top-priority provider (index 0) on the UI thread, and
     * the timer cancels itself after it fires.
     */
    private void runTimerToRequestNewAd(final Timer timer, long delay) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    mAppInfo.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            requestNewAd(0);
                        }
                    });
                }
            }, delay);
        } catch (Exception e) {
            Log.e(TAG, "banners: runTimerToRequestNewAd exception: " + e.getMessage());
        }
    }

    /**
     * Schedules the next rotation request; with a display time of 0 it requests at once when
     * online, and otherwise retries after 30 s.
     */
    private void scheduleNewRequest() {
        Log.v(TAG, "banners: scheduleNewRequest");
        if (mAdDisplayTime == 0) {
            if (mConnectivity[0]) {
                requestNewAd(0);
            } else {
                // This timer is not stored, so hide and onPaused cannot cancel it.
                runTimerToRequestNewAd(new Timer(), 30000L);
            }
        } else {
            // Any pending rotation timer is cancelled first, so at most one stored timer is
            // pending; hide and onPaused take the same lock.
            synchronized (this) {
                if (mDisplayAdTimer != null) {
                    mDisplayAdTimer.cancel();
                    mDisplayAdTimer = null;
                }

                mDisplayAdTimer = new Timer();
                runTimerToRequestNewAd(mDisplayAdTimer, mAdDisplayTime);
            }
        }
    }

    /**
     * Returns true when the service ends up as the visible banner, and logs an impression each
     * time.
     */
    private boolean showAd(AdsService adsService) {
        boolean result = false;

        Log.v(TAG, "banners: showAd " + adsService.getName());

        // no need to override currently shown ad with another instance of the same ad.
        if (mCurrentlyShownAdsService == adsService) {
            Log.v(TAG, "banners: showAd " + adsService.getName() + ", is already shown");
            adsService.logAnalytics("Ad Impression");
            result = true;
        } else {
            // results should be tracked regardless of mBannerIsShown value.
            if (adsService.show()) {
                result = true;
                adsService.logAnalytics("Ad Impression");
                Log.v(TAG, "banners: showAd " + adsService.getName() + " is shown");
                if (!mBannerIsShown) {
                    mBannerIsShown = true;
                    Log.v(TAG, "banners: showAd " + adsService.getName() + " is shown, notify application");
                    mDelegate.onBannerShown();
                }

                // The old banner is hidden only after the new one has shown, so a failed show
                // leaves the old one in place.
                if (mCurrentlyShownAdsService != null) {
                    Log.v(TAG, "banners: showAd " + adsService.getName() + ", is already shown");
                    mCurrentlyShownAdsService.hide();
                }

                mCurrentlyShownAdsService = adsService;
            } else if (adsService == mHouseAdsService) {
                // if house ads are configured to "disable", the banner counts as shown even though the ad failed to show.
                String houseAdsMode = mBannersConfiguration.getString("houseAdsMode");
                if (houseAdsMode != null &&
                        houseAdsMode.compareToIgnoreCase("disable") == 0) {
                    if (!mBannerIsShown) {
                        mBannerIsShown = true;
                        mDelegate.onBannerShown();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Must run on the UI thread; it reports onBannerFailed to the delegate when even house ads
     * could not be shown.
     */
    final void showHouseAdsOnUiThread() {
        if (!showAd(mHouseAdsService)) {
            mDelegate.onBannerFailed();
        }
    }

    /**
     * The factory methods below are protected, so a subclass can supply its own services, views or
     * JSON parsing.
     */
    protected AdMobAdsService createAdMobAdsService(String adKey) {
        return new AdMobAdsService(mConnectivity, adKey, "Admob", mOrientation);
    }

    protected BlockingView createBlockingView() {
        return new BlockingView(mAppInfo.getActivity(), mLayout, mOrientation);
    }

    protected void createHouseAdsService() {
        mHouseAdsService = new HouseAdsService(mStore, mOrientation);
    }

    protected JSONArray createJSONArray(String jsonString) throws JSONException {
        return new JSONArray(jsonString);
    }

    protected RealAdsService createRealAdsService(String adKey, String className, String providerName) {
        return new RealAdsService(mConnectivity, adKey, className, providerName, mOrientation);
    }

    /**
     * Walks the list in priority order and shows the first ready service that shows; with [admob,
     * inmobi, house] and only inmobi ready, inmobi is shown.
     */
    protected void displayAd() {
        Log.v(TAG, "banners: displayAd");

        for (AdsService adsService : mAdsServices) {
            if (!adsService.isReady()) {
                Log.v(TAG, "banners: displayAd, " + adsService.getName() + " is not ready.");
                continue;
            }

            Log.v(TAG, "banners: displayAd, " + adsService.getName() + ", is ready");

            if (this.showAd(adsService)) {
                Log.v(TAG, "banners: displayAd return true, showing: " + adsService.getName());
                return;
            } else {
                Log.v(TAG, "banners: displayAd, failed to show: " + adsService.getName());
            }
        }

        // Reached only when no service was both ready and able to show.
        Log.w(TAG, "house ads failed to show");
    }

    /**
     * The stored height is an int of 90, 60 or 50, returned widened to float.
     */
    public float getAdHeight() {
        return mAdHeight;
    }

    protected DisplayMetrics getMetrics() {
        DisplayMetrics result = new DisplayMetrics();
        mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(result);
        return result;
    }

    /**
     * Cancels rotation and hides the visible banner on the UI thread; the flags are cleared at
     * once, before that runnable runs.
     */
    public void hide() {
        Log.v(TAG, "banners: hide");

        synchronized (this) {
            if (mDisplayAdTimer != null) {
                mDisplayAdTimer.cancel();
                mDisplayAdTimer = null;
            }
        }

        if (mCurrentlyShownAdsService != null) {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again inside the runnable because another hide may have already
                    // cleared the field by the time it runs.
                    if (mCurrentlyShownAdsService != null) {
                        mCurrentlyShownAdsService.hide();
                        mDelegate.onBannerHidden();
                        mCurrentlyShownAdsService = null;
                    }
                }
            });
        }

        mBannerIsShown = false;
        mShowRequested = false;
    }


    /**
     * Each connectivity broadcast refreshes the shared flag and passes the new state on to the
     * configuration.
     */
    protected void  initConnectivityManager() {
        mAppInfo.getActivity().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mConnectivity[0] = Utils.isNetworkAvailable(mAppInfo.getActivity());
                mBannersConfiguration.onConnectivityStateChanged(mConnectivity[0]);
            }
        },new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Parses the provider JSON into the priority list; entries without "provider" are logged,
     * entries without a non-empty adKey are skipped silently, and a parse error keeps the entries
     * added so far.
     */
    protected void  initializePriority() {
        mAdsServices = new ArrayList<AdsService>();

        //  banner priority is read from the json
        if (mBannersProvidersConfiguration != null) {
            try {
                JSONArray providersJsonArr = createJSONArray(mBannersProvidersConfiguration);

                for (int i = 0; i < providersJsonArr.length(); ++i) {
                    JSONObject obj = providersJsonArr.getJSONObject(i);
                    if (!obj.has("provider")) {
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                    } else {
                        String parameters = null;
                        if (obj.has("adKey")) {
                            parameters = obj.getString("adKey");
                        }

                        if (parameters != null &&
                                !parameters.isEmpty()) {
                            // Example: [{"provider":"inmobi","adKey":"k"},{"provider":"admob"}]
                            // adds only inmobi, because the admob entry has no adKey.
                            this.addProvider(obj.getString("provider"), parameters);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
            }
        }

        // House ads are appended last, whatever the JSON held, so onBannerFailed can rely on an
        // entry after every non-house service.
        createHouseAdsService();
        mAdsServices.add(mHouseAdsService);
    }


    public boolean isActive() {
        return mBannersConfiguration.getBool("showBannerAds", true);
    }


    public boolean isAlignedToTop() {
        return mBannersConfiguration.getBool("showAdsAtTop", false);
    }


    /**
     * Only landscape layouts can need the blocking view, and only the first service's blocking
     * view is consulted.
     */
    public boolean isBlockingViewNeeded() {
        boolean result = false;

        if (mOrientation.compareToIgnoreCase("landscape") == 0) {
            result = mBannersConfiguration.getBool("showBannerAds", true) &&
                    mAdsServices.get(0).getBlockingView().showBlockingAdsView();
        }

        return result;
    }


    /**
     * Moves down the priority list when a provider fails; a failure of house ads only schedules a
     * later retry.
     */
    public void onBannerFailed(AdsService adsService) {
        Log.v(TAG, "banners: onBannerFailed: " + adsService.getName());
        if (mShowRequested && !mResumeScheduler) {
            // in case the house ads failed to show, there are no ads for the application to display.
            if (adsService == mHouseAdsService) {
                scheduleNewRequest();
            } else {
                // House ads are always last, so when a non-house service is found here, index i +
                // 1 exists.
                for (int i = 0; i < mAdsServices.size(); ++i) {
                    if (mAdsServices.get(i) == adsService) {
                        Log.v(TAG, "banners: onBannerFailed: " + adsService.getName() + ", try to shown next ad, idx: " + (i + 1));
                        // Example with [admob, inmobi, house]: admob failing requests inmobi, and
                        // inmobi failing shows house ads and schedules the next rotation.
                        if (mAdsServices.get(i + 1) == mHouseAdsService) {
                            Log.v(TAG, "banners: no ad is ready, show house ads");
                            Looper looper = Looper.getMainLooper();
                            // Runs at once when already on the main thread, otherwise posts to it,
                            // because showing an ad touches views.
                            if (looper.getThread() == Thread.currentThread()) {
                                showHouseAdsOnUiThread();
                            } else {
                                mAppInfo.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        showHouseAdsOnUiThread();
                                    }
                                });
                            }

                            scheduleNewRequest();
                        } else {
                            final int nextAdsProviderIdx = i + 1;
                            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    requestNewAd(nextAdsProviderIdx);
                                }
                            });
                        }
                    }
                }
            }
        }
    }


    /**
     * A ready ad is shown straight away, and the next rotation is scheduled only when a display
     * period is set.
     */
    public void onBannerReady(AdsService adsService) {
        Log.v(TAG, "banners: onBannerReady: " + adsService.getName());
        if (mShowRequested && !mResumeScheduler) {
            this.showAd(adsService);

            if (mAdDisplayTime > 0) {
                this.scheduleNewRequest();
            }
        }
    }


    /**
     * Recomputes timing and visibility, then on the UI thread rebuilds the services if the
     * provider JSON changed; the delegate is notified before that rebuild runs.
     */
    public void onConfigurationUpdate(boolean isFirstTime) {
        Log.v(TAG, "banners: onConfigurationUpdate");
        // The value is read in seconds: 45 gives 45000 ms.
        mAdDisplayTime = mBannersConfiguration.getInt("adDisplayTime", 30) * 1000;
        // Negative values always become 30000 ms; 0 stays 0 only when AdMob is the single
        // configured provider, otherwise it also becomes 30000 ms.
        if (mAdDisplayTime <= 0 &&
                (mAdDisplayTime < 0 || !onlyAdMobIsConfigured())) {
            mAdDisplayTime = 30000L;
        }

        mShowBannerAds = mBannersConfiguration.getBool("showBannerAds", true);

        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                String oldProvidersConfiguration = mBannersProvidersConfiguration;
                mBannersProvidersConfiguration = mBannersConfiguration.getString("bannersProviders");
                // The services are rebuilt only when exactly one of the strings is null or their
                // contents differ.
                if (mBannersProvidersConfiguration == null && oldProvidersConfiguration == null ||
                        mBannersProvidersConfiguration != null && oldProvidersConfiguration != null && mBannersProvidersConfiguration.compareTo(oldProvidersConfiguration) == 0) {
                    //  we already have the configuration
                } else {
                    // The visible state is captured before hide clears it, so the banner can be
                    // shown again after the rebuild.
                    boolean shown = mCurrentlyShownAdsService != null;
                    if (shown) {
                        hide();
                    }

                    initAdsServices();

                    for (AdsService adsService : mAdsServices) {
                        adsService.getBlockingView().configureView(mBannersConfiguration);
                        adsService.reloadConfiguration();
                    }

                    if (shown) {
                        show();
                    }
                }
            }
        });

        mDelegate.onBannerConfigurationUpdate();
    }


    /**
     * Sets mResumeScheduler only if a rotation timer was pending, so a pause with no timer changes
     * nothing on resume.
     */
    public void onPaused() {
        // stop a running ad request timer while the application is in the background.
        synchronized (this) {
            if (mDisplayAdTimer != null) {
                mResumeScheduler = true;
                mDisplayAdTimer.cancel();
                mDisplayAdTimer = null;
            }
        }
    }


    /**
     * Clears the flag before scheduling so the callbacks are accepted again for the new request.
     */
    public void onResume(AppLifeCycleResumeState state) {
        // if the ad timer was stopped because we are moving to background we have to restart the timer.
        if (mResumeScheduler) {
            mResumeScheduler = false;
            this.scheduleNewRequest();
        }
    }

    /**
     * True only when exactly one entry has a provider and a non-empty adKey and that provider is
     * AdMob, ignoring case.
     */
    public boolean onlyAdMobIsConfigured() {
        boolean result = false;

        String providersConfiguration = mBannersConfiguration.getString("bannersProviders");

        int providersWithAdKey = 0;
        Boolean isAdMob = false;
        if (providersConfiguration != null) {
            try {
                JSONArray providersJsonArr = createJSONArray(providersConfiguration);

                for (int i = 0; i < providersJsonArr.length(); ++i) {
                    // Checked at the start of each iteration, so the early return happens after a
                    // second counted entry; if that entry is the last one, the count of 2 still
                    // gives false below.
                    if (providersWithAdKey > 1) {
                        return false;
                    }

                    JSONObject obj = providersJsonArr.getJSONObject(i);
                    if (!obj.has("provider")) {
                        continue;
                    }

                    String parameters = null;
                    if (obj.has("adKey")) {
                        parameters = obj.getString("adKey");
                    }

                    if (parameters != null &&
                            !parameters.isEmpty()) {
                        providersWithAdKey++;

                        String provider = obj.getString("provider");
                        if (provider != null) {
                            if (provider.equalsIgnoreCase("admob")) {
                                isAdMob = true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        if (providersWithAdKey == 1 && isAdMob) {
            result = true;
        }
        return result;
    }

    public void setLanguage(String language) {
        mBannersConfiguration.setLanguage(language);
    }

    /**
     * Scaling applies only when banners are enabled and scaleScene is set, which defaults to
     * false.
     */
    public boolean shouldScaleScene() {
        boolean result = false;
        if (mBannersConfiguration.getBool("showBannerAds", true) &&
                mBannersConfiguration.getBool("scaleScene", false)) {
            result = true;
        }
        return result;
    }


    /**
     * Returns false only when banner ads are disabled; true does not mean an ad is visible yet.
     */
    public boolean show() {
        boolean result = true;

        Log.v(TAG, "banners: show");

        if (!mShowBannerAds) {
            Log.v(TAG, "banners: show return false because mShowBannerAds: " + mShowBannerAds);
            result = false;
        } else {
            mShowRequested = true;
            // Once a banner is shown, later show calls only set the request flag and leave
            // rotation to the timer.
            if (mBannerIsShown) {
                Log.v(TAG, "banners: show return true because banners is already shown");
            } else {
                mAppInfo.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // A ready ad is shown first, then the top provider is asked for a new ad,
                        // whose callbacks drive the rest.
                        displayAd();
                        requestNewAd(0);
                    }
                });
            }
        }
        return result;
    }
}
