/*
 * Turns AdColony library callbacks into calls on AdsProviderDelegate, each tagged with the
 * AdColony provider name. Ad start maps to adWillShow, a finished attempt to adDidClose,
 * availability changes to adIsReady or adIsNotReady, and the reward result to adShouldReward or
 * adShouldNotReward.
 */
package com.privotec.publishingsdk.rewardedads;

import android.util.Log;

import com.jirbo.adcolony.af;
import com.jirbo.adcolony.ag;
import com.jirbo.adcolony.s;
import com.jirbo.adcolony.t;
import com.jirbo.adcolony.u;

public class AdColonyDelegate extends ProvidersDelegate implements af, t, u {

    private final static String TAG = AdColonyDelegate.class.getSimpleName();

    public AdColonyDelegate(AdsProviderDelegate adsProviderDelegate) {
        super();
        assert (adsProviderDelegate != null);
        mDelegate = adsProviderDelegate;
        mEnabled = true;
        // Registering sets this provider's entry in the shared status map to unknown, so it does
        // not count as ready until an availability callback arrives.
        mDelegate.registerProvider(AdsProviderDelegate.PROVIDER_ADCOLONY);
    }

    @Override
    public void onAdColonyAdAttemptFinished(final s adColonyAd) {
        // This fires for every finished attempt, and each one clears the playing flag in
        // AdsProviderDelegate.
        mDelegate.adDidClose(AdsProviderDelegate.PROVIDER_ADCOLONY);
        Log.d(TAG, "Ad did close");
    }

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean isAvailable, String zoneId) {
        // Only availability changes are gated by mEnabled. The start, close and reward callbacks
        // are forwarded unconditionally.
        if (mEnabled) {
            if (isAvailable) {
                mDelegate.adIsReady(AdsProviderDelegate.PROVIDER_ADCOLONY);
            } else {
                mDelegate.adIsNotReady(AdsProviderDelegate.PROVIDER_ADCOLONY);
            }
            Log.d(TAG, "Ad is " + (isAvailable ? "" : "not ") + "ready for zone " + zoneId);
        }
    }

    @Override
    public void onAdColonyAdStarted(final s adColonyAd) {
        mDelegate.adWillShow(AdsProviderDelegate.PROVIDER_ADCOLONY);
        Log.d(TAG, "Ad will show");
    }

    @Override
    public void onAdColonyV4VCReward(final ag reward) {
        // reward.a() is read twice, once for this branch and once for the log line.
        if (reward.a()) {
            mDelegate.adShouldReward(AdsProviderDelegate.PROVIDER_ADCOLONY);
        } else {
            mDelegate.adShouldNotReward(AdsProviderDelegate.PROVIDER_ADCOLONY);
        }

        Log.d(TAG, "Ad should " + (reward.a() ? "" : "not ") + "reward");
    }
}
