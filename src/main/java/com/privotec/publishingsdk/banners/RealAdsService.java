/*
 * Loads a banner provider by reflection and connects its callbacks to the AdsService request
 * cycle. createView instantiates className through an (Activity, String, String) constructor,
 * passing the activity, the ad key and the orientation, then asks the provider for its view with
 * this object as delegate. The provider later reports through bannerTapped, requestCompleted and
 * requestFailed, which map onto the base class's click logging and request outcomes.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

/** A network's banner in the waterfall, through the AdsProviders class that className names. */
public class RealAdsService extends AdsService implements AdsProvidersDelegate {
    private static final String TAG = RealAdsService.class.getSimpleName();

    /**
     * One-element array shared with whoever created this service; element 0 is read at each
     * requestNewAd, so a change made elsewhere applies to the next request.
     */
    private final boolean[] mConnectivity;
    private final String mAdKey;
    private final String mClassName;
    private AdsProviders mAdsProviders;

    public RealAdsService(boolean[] connectivity, String adKey, String className, String providerName, String orientation) {
        super(providerName, orientation);
        mConnectivity = connectivity;
        mAdKey = adKey;
        mClassName = className;
    }

    @Override
    protected View createView() {
        try {
            mAdsProviders = (AdsProviders) Class.forName(mClassName).getConstructor(Activity.class, String.class, String.class)
                    .newInstance(mAppInfo.getActivity(), mAdKey, mOrientation);
        } catch (Exception e) {
            Log.e(TAG, "failed to create " + mClassName + ": " + e);
            return null;
        }
        return mAdsProviders.createAdView(this);
    }

    @Override
    protected int getWidth() {
        return mAdsProviders.getWidth();
    }

    @Override
    protected int getHeight() {
        return mAdsProviders.getHeight();
    }

    @Override
    public void requestNewAd() {
        // Both cases go through the normal failure callback instead of throwing: createView could
        // not build the provider, or element 0 of the connectivity flag is false.
        if (mAdsProviders == null || !mConnectivity[0]) {
            onRequestFailed();
            return;
        }
        mAdsProviders.requestAd();
    }

    public void bannerTapped() {
        logAnalytics("Ad Click");
    }

    public void requestCompleted() {
        onRequestCompleted();
    }

    public void requestFailed() {
        onRequestFailed();
    }
}
