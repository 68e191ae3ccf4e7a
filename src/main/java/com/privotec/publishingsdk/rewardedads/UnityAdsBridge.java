/*
 * Connects the static Unity Ads API to the rewarded-ads waterfall. init reads the game and zone
 * ids, creates a UnityAdsDelegate bound to the shared AdsProviderDelegate, and starts the library.
 * showAd selects the configured zone before showing. Readiness is asked of the library as a whole,
 * not of the zone.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsBridge extends AdsProviderBridgeImpl {
    private static final String TAG = UnityAdsBridge.class.getSimpleName();
    private Activity mActivity = null;
    private UnityAdsDelegate mUnityAdsDelegate = null;
    private String mZoneId = "";

    @Override
    public void init(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper configurationFetcherHelper, Activity activity) {
        // Unlike AdColonyBridge, the enabled flag stays true even when keys are missing or the
        // library throws. Readiness then rests only on UnityAds.canShow and canShowAds.
        mEnabled = true;

        String gameId = configurationFetcherHelper.getString("unityAdsGameId");
        mZoneId = configurationFetcherHelper.getString("unityAdsZoneId");

        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(mZoneId))
        {
            mUnityAdsDelegate = new UnityAdsDelegate(adsProviderDelegate);
            mActivity = activity;
            mProviderDelegate = mUnityAdsDelegate;
            // A failure in init or changeActivity is logged and not rethrown. By then the delegate
            // is already stored as the provider delegate.
            try {
                UnityAds.init(mActivity, gameId, mUnityAdsDelegate);
                UnityAds.changeActivity(mActivity);
                Log.d(TAG, "Initialized with gameId=" + gameId + " zoneID=" + mZoneId);
            }
            catch (Exception e) {
                Log.e(TAG, "Unity Ads failed with Exception: " + e.getLocalizedMessage());
            }

        }
        else {
            Log.d(TAG, "Initialization failed for missing keys: unityAdsGameId | unityAdsZoneId");
        }
    }

    @Override
    public boolean internalIsAdReady() {
        // Both library checks must pass; the enabled flag and logging are skipped here.
        return (UnityAds.canShow() && UnityAds.canShowAds());
    }

    @Override
    public boolean isAdReady() {
        boolean ret = false;
        if (mEnabled) {
            ret = UnityAds.canShow() && UnityAds.canShowAds();
        }

        Log.d(TAG, "isAdReady returned " + (ret ? "YES" : "NO"));

        return ret;
    }

    @Override
    public void onPaused() {
        // Nothing is passed to the library on pause.
        Log.d(TAG, "onPaused");
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        Log.d(TAG, "onResume");
        // Hands the stored activity back to the library, which is null if init found keys missing.
        UnityAds.changeActivity(mActivity);
    }

    @Override
    public boolean showAd() {
        boolean bShown = false;
        if (isAdReady()) {
            Log.d(TAG, "showAd for zone=" + mZoneId);
            // The zone is set on every show, before show is called.
            UnityAds.setZone(mZoneId);
            UnityAds.show();
            bShown = true;
        }

        return bShown;
    }
}
