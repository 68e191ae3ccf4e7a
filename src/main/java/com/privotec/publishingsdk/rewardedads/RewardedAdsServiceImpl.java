/*
 * Runs the rewarded-ads waterfall for the app. The constructor wires up a configuration helper,
 * lifecycle registration, a connectivity receiver and the shared AdsProviderDelegate. When
 * configuration is fetched, providers are created or updated on the UI thread and appended to the
 * waterfall list as they are created, with AdColony checked before Unity Ads. showAd picks the
 * first ready provider in list order and remembers it, so that later pause and resume calls reach
 * that provider until the next resume.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardedAdsServiceImpl extends AppLifeCycleDelegate implements ConfigurationFetcherDelegate, RewardedAdsService {
    private static final String TAG = RewardedAdsServiceImpl.class.getSimpleName();
    private UnityAdsBridge mUnityAdsBridge;
    private AdColonyBridge mAdColonyBridge;

    AdsProviderDelegate mAdsProviderDelegate = null;
    private List<AdsProviderBridge> mAdsProvidersWaterfall = null;
    /**
     * Set by showAd and cleared by the next onResume. While it is set, pause and resume go only to
     * this provider.
     */
    private AdsProviderBridge mCurrentlyPlayingProvider = null;

    boolean mConnectivity;
    Activity mActivity;
    ConfigurationRVFetcherHelper mConfigurationFetcherHelper;

    public RewardedAdsServiceImpl(RewardedAdsDelegate rewardedAdsDelegate, Map<String, String> keysMap, Activity activity, AppLifeCycleMgr appLifeCycleMgr) {
        // With null keys every field stays null or false, so isAdReady, isAdPlaying and showAd all
        // return false.
        if (keysMap == null) {
            Log.d(TAG, "Keys are empty. Intialization Failed!");
        } else {
            mConnectivity = Utils.isNetworkAvailable(activity);
            mActivity = activity;
            // The helper reads the "adsConfig" sub-dictionary and reports back to this object
            // through onConfigurationFetched.
            mConfigurationFetcherHelper = new ConfigurationRVFetcherHelper(keysMap, "adsConfig", this);
            appLifeCycleMgr.register(this);
            initConnectivityManager(activity);
            mAdsProviderDelegate = new AdsProviderDelegate(rewardedAdsDelegate, mConnectivity);
            mAdsProvidersWaterfall = new ArrayList<AdsProviderBridge>();
        }
    }

    // Returns true if the network should be skipped; every network is initialized
    public boolean testWaterfall(String network, int priority){
        // priority is the bridge's 1-based position just added to the list. For example, Unity Ads
        // gets 2 when AdColony is already listed and 1 otherwise.
        return false;
    }

    final void initAdsProviders(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper configurationFetcherHelper, Activity activity){
        Log.d(TAG, "Initializing ad providers");
        boolean bEnableAdColony;
        boolean bEnableUnityAds;

        String applicationId = configurationFetcherHelper.getString("adColonyApplicationId");
        String zoneId = configurationFetcherHelper.getString("adColonyZoneId");
        // This check needs only the two AdColony ids, but AdColonyBridge.init also needs store and
        // appVersion. Without those, the bridge is listed but disabled and never reports ready.
        bEnableAdColony = !TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(zoneId);

        // Each bridge is created at most once. If its keys are missing at first, a later fetch
        // that supplies them creates it then, appended after any bridge already listed.
        if (mAdColonyBridge == null) {

            //Adding and Initializing ad colony network
            if (bEnableAdColony) {
                mAdColonyBridge = new AdColonyBridge();
                // The bridge is added before init, so it stays in the waterfall even when init
                // finds keys missing or testWaterfall skips it.
                mAdsProvidersWaterfall.add(mAdColonyBridge);
                if (!testWaterfall("AdColony", mAdsProvidersWaterfall.size())) {
                    mAdColonyBridge.init(adsProviderDelegate, configurationFetcherHelper, activity);
                }
            }
        } else { // on reinitialization, just update the enabled flag
            mAdColonyBridge.update(bEnableAdColony, AdsProviderDelegate.PROVIDER_ADCOLONY);
        }

        String unityAdsGameId = configurationFetcherHelper.getString("unityAdsGameId");
        String unityAdsZoneId = configurationFetcherHelper.getString("unityAdsZoneId");
        bEnableUnityAds = !TextUtils.isEmpty(unityAdsGameId) && !TextUtils.isEmpty(unityAdsZoneId);

        if (mUnityAdsBridge == null) {

            //adding unity ad bridge to the waterfall
            if (bEnableUnityAds) {
                mUnityAdsBridge = new UnityAdsBridge();
                mAdsProvidersWaterfall.add(mUnityAdsBridge);
                if (!testWaterfall("UnityAds", mAdsProvidersWaterfall.size())) {
                    mUnityAdsBridge.init(adsProviderDelegate, configurationFetcherHelper, activity);
                }
            }

        } else { // on reinitialization, just update the enabled flag
            mUnityAdsBridge.update(bEnableUnityAds, AdsProviderDelegate.PROVIDER_UNITYADS);
        }
    }

    private void initConnectivityManager(final Activity activity) {
        // Each connectivity broadcast re-reads network state. The delegate passes the change on to
        // the app only when the merged status is ready.
        BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mConnectivity = Utils.isNetworkAvailable(activity);
                mAdsProviderDelegate.updateConnectivityStatus(mConnectivity);
            }
        };

        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public boolean isAdPlaying() {
        boolean ret = false;
        if (mAdsProviderDelegate != null){
            ret = mAdsProviderDelegate.isAdPlaying();
        }
        return ret;
    }

    @Override
    public boolean isAdReady() {
        boolean ret = false;
        // Offline, this returns NO. Online, every bridge is queried without stopping early, so
        // each one logs its own answer.
        if (mConnectivity && mAdsProvidersWaterfall != null) {
            for (AdsProviderBridge adsProviderBridge : mAdsProvidersWaterfall) {
                ret |= adsProviderBridge.isAdReady();
            }
        }

        Log.d(TAG, "isAdReady returned " + (ret ? "YES" : "NO"));

        return ret;
    }

    @Override
    public void onConfigurationFetched(boolean success) {
        // The cached values are dropped before reinitialising so providers read the newly fetched
        // ones. The success flag is not consulted.
        mConfigurationFetcherHelper.reset();

        // Providers are set up only while connected; a fetch that arrives offline leaves the
        // waterfall as it was.
        if (mConnectivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initAdsProviders(mAdsProviderDelegate, mConfigurationFetcherHelper, mActivity);
                }
            });
        }
    }

    @Override
    public void onPaused() {
        Log.d(TAG, "onPaused");
        if(mCurrentlyPlayingProvider != null){
            mCurrentlyPlayingProvider.onPaused();
        }
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        Log.d(TAG, "onResume");
        // Pause may be forwarded several times, but the first resume ends forwarding.
        if(mCurrentlyPlayingProvider != null){
            mCurrentlyPlayingProvider.onResume(state);
            // After onResume do not keep handling the played rewarded ad
            mCurrentlyPlayingProvider = null;
        }
    }

    @Override
    public boolean showAd() {
        Log.d(TAG, "Trying to show ad");
        if (mAdsProvidersWaterfall != null) {
            // Connectivity is not checked here. The first ready bridge in list order wins and its
            // own showAd result is returned, with no fallback to later bridges.
            for (AdsProviderBridge adsProviderBridge : mAdsProvidersWaterfall) {
                if (adsProviderBridge.isAdReady()) {
                    //save the rewarded video ad that is about to be played
                    mCurrentlyPlayingProvider = adsProviderBridge;
                    return adsProviderBridge.showAd();
                }
            }
        }

        return false;
    }
}
