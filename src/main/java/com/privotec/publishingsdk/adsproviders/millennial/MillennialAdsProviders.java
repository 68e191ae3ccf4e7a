/*
 * Wraps a Millennial Media MMAdView behind the AdsProviders interface. The constructor only stores
 * the apid. createAdView makes an empty RelativeLayout, keeps the delegate and picks the size from
 * Utils.calculateBannerSize. requestAd replaces the layout's content with a new ad view for the
 * stored apid and calls getAd. The callbacks set on that view pass single taps, completions and
 * failures to the delegate, so createAdView must come first.
 */
package com.privotec.publishingsdk.adsproviders.millennial;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.bf;
import com.millennialmedia.android.bs;
import com.millennialmedia.android.cv;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class MillennialAdsProviders implements AdsProviders {

    private Activity mActivity;
    private String mOrientation;
    private String mApid;
    private RelativeLayout mRelativeLayout;
    AdsProvidersDelegate mDelegate;
    private int mWidth;
    private int mHeight;

    public MillennialAdsProviders(Activity activity, String apid, String orientation) {
        mActivity = activity;
        mOrientation = orientation;
        setAdKey(apid);
    }

    @Override
    public void setAdKey(String key) {
        mApid = key;
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate) {
        mDelegate = delegate;
        mRelativeLayout = new RelativeLayout(mActivity);

        // The medium size here is 480 by 60; large is 728 by 90, and any other result gives 320 by
        // 50. Both stay 0 until this runs.
        switch (Utils.calculateBannerSize(mActivity, mOrientation)) {
            case BannerSizeLarge:
                mWidth = 728;
                mHeight = 90;
                break;
            case BannerSizeMedium:
                mWidth = 480;
                mHeight = 60;
                break;
            default:
                mWidth = 320;
                mHeight = 50;
                break;
        }

        return mRelativeLayout;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void requestAd() {
        mRelativeLayout.removeAllViews();
        // A fresh ad view is made for each request, so an apid set by setAdKey takes effect on the
        // next requestAd.
        MMAdView adView = new MMAdView(mActivity);
        adView.setApid(mApid);
        adView.setListener(new cv() {
            // The overlay and caching callbacks do nothing; only tap, completion and failure reach
            // the delegate.
            @Override
            public void MMAdOverlayClosed(bf ad) {
            }

            @Override
            public void MMAdOverlayLaunched(bf ad) {
            }

            @Override
            public void MMAdRequestIsCaching(bf ad) {
            }

            @Override
            public void onSingleTap(bf ad) {
                mDelegate.bannerTapped();
            }

            @Override
            public void requestCompleted(bf ad) {
                mDelegate.requestCompleted();
            }

            @Override
            public void requestFailed(bf ad, bs error) {
                mDelegate.requestFailed();
            }
        });
        mRelativeLayout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        adView.getAd();
    }
}
