/*
 * Connects the AdColony library to the rewarded-ads waterfall. init reads four configuration keys,
 * and only when all of them are non-empty does it create an AdColonyDelegate that forwards library
 * callbacks to the shared AdsProviderDelegate. Readiness comes from the string that q.c returns
 * for the configured zone. showAd runs that same readiness check before it shows anything.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.jirbo.adcolony.ae;
import com.jirbo.adcolony.af;
import com.jirbo.adcolony.q;
import com.jirbo.adcolony.t;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;

public class AdColonyBridge extends AdsProviderBridgeImpl {
    private static final String TAG = AdColonyBridge.class.getSimpleName();
    private Activity mActivity = null;
    private AdColonyDelegate mAdColonyDelegate = null;
    private String mZoneId = "";

    @Override
    public void init(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper configurationFetcherHelper, Activity activity) {
        mEnabled = true;

        String store = configurationFetcherHelper.getString("store");
        String app_version = configurationFetcherHelper.getString("appVersion");
        String applicationId = configurationFetcherHelper.getString("adColonyApplicationId");
        mZoneId = configurationFetcherHelper.getString("adColonyZoneId");
        // For example, appVersion 1.2 and store s1 give "version:1.2,store:s1,skippable". The
        // string is built before the key check, but a null value is rejected by that check.
        final String client_options = "version:" + app_version + ",store:" + store + ",skippable";

        // All four keys are required. If any is null or empty, no delegate is created, mActivity
        // stays null and the bridge marks itself disabled, so isAdReady reports NO.
        if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(mZoneId) && !TextUtils.isEmpty(store) && !TextUtils.isEmpty(app_version))
        {
            mAdColonyDelegate = new AdColonyDelegate(adsProviderDelegate);
            mActivity = activity;
            mProviderDelegate = mAdColonyDelegate;
            // The same delegate object is stored as the inherited provider delegate and then
            // passed to q.a, first with the activity and options, then typed as af and as t.
            q.a(mActivity, client_options, applicationId, mZoneId);
            q.a((af) mAdColonyDelegate);
            q.a((t) mAdColonyDelegate);
            Log.d(TAG, "Initialized with applicationId=" + applicationId + " zoneID=" + mZoneId + " client_options=" + client_options);
        }
        else {
            mEnabled = false;
            Log.d(TAG, "Initialization failed for missing keys: adColonyApplicationId | adColonyZoneId | store | appVersion");
        }
    }

    @Override
    public boolean internalIsAdReady() {
        return (q.c(mZoneId).equals("active"));
    }

    @Override
    public boolean isAdReady() {
        boolean ret = false;
        if (mEnabled) {
            ret = q.c(mZoneId).equals("active");
        }

        Log.d(TAG, "isAdReady for zone=" + mZoneId + " returned " + (ret ? "YES" : "NO"));

        return ret;
    }

    @Override
    public void onPaused() {
        Log.d(TAG, "onPaused");
        // RewardedAdsServiceImpl forwards pause and resume here only while this bridge is its most
        // recently shown provider.
        q.c();
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        Log.d(TAG, "onResume");
        q.a(mActivity);
    }

    @Override
    public boolean showAd() {
        boolean bShown = false;
        // Readiness is checked again, so a disabled bridge or an inactive zone returns false
        // without touching ae. Otherwise the delegate is attached to the ae object for the zone
        // before i() is called.
        if (isAdReady()) {
            Log.d(TAG, "showAd for zone=" + mZoneId);
            ae v4vc = new ae(mZoneId);
            v4vc.a(mAdColonyDelegate).i();
            bShown = true;
        }

        return bShown;
    }
}
