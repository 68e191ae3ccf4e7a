/*
 * Shows an AdMob AdView in the waterfall. createView builds the view at the base class's dp size
 * and ties its callbacks to onRequestCompleted and onRequestFailed, which set readiness and tell
 * the delegate.
 */
package com.privotec.publishingsdk.banners;

import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/** AdMob's banner in the waterfall. */
public class AdMobAdsService extends AdsService {
    /**
     * A shared array: only element 0 is read, at each request, so its holder can change
     * connectivity after construction.
     */
    private final boolean[] mConnectivity;
    private final String mAdKey;
    private AdView mAdView;

    public AdMobAdsService(boolean[] connectivity, String adKey, String providerName, String orientation) {
        super(providerName, orientation);
        mConnectivity = connectivity;
        mAdKey = adKey;
    }

    @Override
    protected View createView() {
        mAdView = new AdView(mAppInfo.getActivity(), new AdSize(getWidth(), getHeight()), mAdKey);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                onRequestCompleted();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                onRequestFailed();
            }
        });
        return mAdView;
    }

    @Override
    public void requestNewAd() {
        if (!mConnectivity[0]) {
            // With no connection the request reports failure at once, without calling loadAd.
            onRequestFailed();
            return;
        }
        mAdView.loadAd(new AdRequest());
    }
}
