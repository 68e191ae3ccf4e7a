/*
 * Merges the readiness of all registered ad providers into one status and forwards provider events
 * to the app's RewardedAdsDelegate. Providers report by name, and each readiness report updates
 * that name's status. The app hears adIsReady or adIsNotReady only when the merged status changes,
 * and lost connectivity turns a ready status into not ready. The status map and merged status are
 * static and shared by every instance, while the counters and playing flag belong to each
 * instance.
 */
package com.privotec.publishingsdk.rewardedads;

import android.util.Log;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.util.HashMap;
import java.util.Map;

public class AdsProviderDelegate {
    public static final String PROVIDER_ADCOLONY = "AdColony";
    public static final String PROVIDER_FLURRYADS = "FlurryAds";
    public static final String PROVIDER_SUPERSONICADS = "SupersonicAds";
    public static final String PROVIDER_UNITYADS = "UnityAds";
    public static final String PROVIDER_VUNGLE = "Vungle";
    public static final String MEDIATOR_ULTRA = "Ultra";
    public static final String MEDIATOR_FYBER = "Fyber";

    private static final String TAG = AdsProviderDelegate.class.getSimpleName();
    /**
     * Every map entry is one of these shared Integer constants, so the == comparisons below match
     * by identity.
     */
    protected static final Integer StatusUnknown = -1;
    protected static final Integer StatusNotReady = 0;
    protected static final Integer StatusReady = 1;

    // private states
    private RewardedAdsDelegate mRewardedAdsDelegate = null;
    /**
     * Static: the first constructor creates it, and later instances keep it with all existing
     * entries.
     */
    private static Map<String, Integer> mProvidersStatus = null;
    /**
     * This starts as unknown, which calculateStatus never returns, so the first readiness report
     * always counts as a change and notifies the app.
     */
    private static Integer mStatus = StatusUnknown;
    private boolean mConnectivity;
    private int viewCounter;
    private int rewardCounter;
    private boolean isAdPlaying;

    public AdsProviderDelegate(RewardedAdsDelegate rewardedAdsDelegate, boolean connectivity) {
        super();
        viewCounter = 0;
        rewardCounter = 0;
        isAdPlaying = false;
        assert (rewardedAdsDelegate != null);
        mRewardedAdsDelegate = rewardedAdsDelegate;
        if (mProvidersStatus == null) {
            mProvidersStatus = new HashMap<String, Integer>();
        }
        mConnectivity = connectivity;
    }

    /**
     * Returns ready if any provider is ready, and not ready otherwise, including for an empty or
     * all-unknown map. For example, AdColony unknown and UnityAds ready gives ready.
     */
    private Integer calculateStatus() {
        Integer res = StatusNotReady;
        for (Integer state : mProvidersStatus.values()) {
            if (state == StatusReady) {
                res = StatusReady;
                break;
            }
        }

        return res;
    }

    private void logAnalyticsForProvider(String provider, boolean isRewarded) {
        String eventName;
        String timesPerSession;
        String[] keys;
        int counter;

        if (isRewarded) {
            eventName = "Rewarded Ads Reward Achieved";
        } else {
            eventName = "Rewarded Ads View";
        }

        if (isRewarded) {
            counter = ++rewardCounter;
        } else {
            counter = ++viewCounter;
        }

        // The reported count is capped: the 3rd view reports "3", and the 10th and later report
        // "10+". Views and rewards are counted separately in each instance.
        if (counter >= 10) {
            timesPerSession = "10+";
        } else {
            timesPerSession = Integer.toString(counter);
        }

        keys = new String[2];
        keys[0] = "Ad Provider";
        keys[1] = "Times Per Session";
        String[] values = {provider, timesPerSession};
        Map<String, String> args = new HashMap<String, String>(keys.length);
        for (int i = 0; i < keys.length; i++) {
            args.put(keys[i], values[i]);
        }

        ServiceManager.instance().getAnalytics().logEvent(eventName, args, false);
        Log.d(TAG, "Log Analytics Event :: " + eventName + " Ad Provider=" + provider + " Times Per Session=" + timesPerSession);
    }

    private void notifyReady(Integer state, String provider) {
        mProvidersStatus.put(provider, state);
        Integer oldStatus = mStatus;
        mStatus = calculateStatus();
        // Only transitions notify the app, so ready reports from several providers produce a
        // single adIsReady.
        if (mStatus != oldStatus) {
            // While offline, a ready merged status is reported as not ready.
            // updateConnectivityStatus sends adIsReady once connectivity returns.
            if (mStatus == StatusReady && mConnectivity) {
                mRewardedAdsDelegate.adIsReady();
            } else {
                mRewardedAdsDelegate.adIsNotReady();
            }

            Log.d(TAG, provider + " notification : Ad is " + (mStatus == StatusReady ? "" : "not ") + "Ready");
        }
    }

    // public notifications
    public void adDidClose(String provider) {
        mRewardedAdsDelegate.adDidClose();
        // The flag is cleared after forwarding, so isAdPlaying is still true inside the app's
        // adDidClose handler.
        this.isAdPlaying = false;
        Log.d(TAG, provider + " notification : Ad did close");
    }

    public void adIsNotReady(String provider) {
        notifyReady(StatusNotReady, provider);
    }

    public void adIsReady(String provider) {
        notifyReady(StatusReady, provider);
    }

    public void adShouldNotReward(String provider) {
        mRewardedAdsDelegate.adShouldNotReward();
        Log.d(TAG, provider + " notification : Ad should not reward");
    }

    public void adShouldReward(String provider) {
        mRewardedAdsDelegate.adShouldReward();
        // Only positive rewards are counted; adShouldNotReward logs no analytics.
        logAnalyticsForProvider(provider, true);
        Log.d(TAG, provider + " notification : Ad should reward");
    }

    public void adWillShow(String provider) {
        // The flag is set before forwarding, so the app already sees isAdPlaying true inside its
        // adWillShow handler.
        this.isAdPlaying = true;
        mRewardedAdsDelegate.adWillShow();
        logAnalyticsForProvider(provider, false);
        Log.d(TAG, provider + " notification : Ad will show");
    }

    public boolean isAdPlaying(){
        return this.isAdPlaying;
    }

    // called by the provider delegates
    public void registerProvider(String provider) {
        // Re-registering a name resets it to unknown without recomputing the merged status.
        mProvidersStatus.put(provider, StatusUnknown);
        Log.d(TAG, "Register provider : " + provider);
    }

    public void updateConnectivityStatus(boolean connectivityStatus) {
        mConnectivity = connectivityStatus;
        // Only a ready merged status is re-announced. When the status is not ready, the app has
        // already been told so, and connectivity cannot change that.
        if (mStatus == StatusReady) {
            if (mConnectivity) {
                mRewardedAdsDelegate.adIsReady();
            } else {
                mRewardedAdsDelegate.adIsNotReady();
            }
        }
    }
}
