/*
 * Supplies AppLovin interstitials behind the InterstitialsAdsProviders interface and reports
 * through a LocationInternalDelegate. cacheAd starts a request, stores the received ad in
 * mCachedAd and signals onLocationLoaded or onLocationFailed with this provider. show later builds
 * an interstitial for that cached ad. The click and display callbacks share mAdWasClicked, so
 * onClosed receives this provider only when the ad was clicked during the latest showing, and null
 * otherwise.
 */
package com.privotec.publishingsdk.adsproviders.applovin;

import android.app.Activity;
import android.util.Log;

import com.applovin.a.a_2;
import com.applovin.a.c;
import com.applovin.a.d;
import com.applovin.a.f;
import com.applovin.a.k;
import com.applovin.a.l;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.b;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class AppLovinInterstitialsAdsProviders implements InterstitialsAdsProviders {

    static final String TAG = AppLovinInterstitialsAdsProviders.class.getSimpleName();
    LocationInternalDelegate mDelegate;
    private k mSdk;
    private Activity mActivity;
    a_2 mCachedAd;
    /**
     * Reset when the ad is displayed and set by a click, so when read at hide time it reflects
     * only the latest showing.
     */
    boolean mAdWasClicked;

    private AppLovinInterstitialsAdsProviders(Activity activity, String key, LocationInternalDelegate delegate) {

        Log.v(TAG, "interstitial create AppLovinInterstitialsAdsProviders");
        mDelegate = delegate;
        mActivity = activity;

        l sdkSettings = new l();
        sdkSettings.a(true);
        sdkSettings.a(0L);
        mSdk = k.b(key, sdkSettings, mActivity);
    }

    @Override
    public void stopAds() {
    }

    @Override
    public boolean cacheAd() {
        mSdk.d().a(f.c, new d() {
            @Override
            public void adReceived(a_2 ad) {
                Log.v(TAG, "interstitial complete");
                mCachedAd = ad;
                mDelegate.onLocationLoaded(null, AppLovinInterstitialsAdsProviders.this);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.v(TAG, "interstitial failed: " + errorCode);
                mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, AppLovinInterstitialsAdsProviders.this);
            }
        });
        // Returns true as soon as the request starts; the real outcome arrives later through the
        // delegate.
        return true;
    }

    @Override
    public void show() {
        b interstitialAd = AppLovinInterstitialAd.a(mSdk, mActivity);
        interstitialAd.a(new com.applovin.a.b() {
            @Override
            public void adClicked(a_2 ad) {
                Log.v(TAG, "interstitial adClicked");
                mAdWasClicked = true;
            }
        });
        interstitialAd.a(new c() {
            @Override
            public void adDisplayed(a_2 ad) {
                Log.v(TAG, "interstitial adDisplayed");
                mAdWasClicked = false;
            }
            @Override
            public void adHidden(a_2 ad) {
                Log.v(TAG, "interstitial close mAdWasClicked: " + mAdWasClicked);

                // Example: display, then click, then hide passes this provider; display then hide
                // with no click passes null.
                mDelegate.onClosed(null, mAdWasClicked ? AppLovinInterstitialsAdsProviders.this : null );
            }
        });
        // Uses the ad stored by the latest adReceived callback from cacheAd.
        interstitialAd.a(mCachedAd);
    }
}
