/*
 * Wraps an InMobi banner behind the AdsProviders interface. The constructor stores the site id and
 * initializes the InMobi SDK with it. createAdView then makes an empty RelativeLayout, keeps the
 * delegate and picks the banner size from Utils.calculateBannerSize. requestAd fills that layout
 * with a new IMBanner and loads it, and the banner's listener forwards success, failure and
 * interaction to the delegate. So createAdView must run before requestAd, which uses the layout
 * and delegate it sets.
 */
package com.privotec.publishingsdk.adsproviders.inmobi;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class InMobiAdsProviders implements AdsProviders {

    private Activity mActivity;
    private String mOrientation;
    private String mSiteId;
    private RelativeLayout mRelativeLayout;
    AdsProvidersDelegate mDelegate;
    private int mWidth;
    private int mHeight;

    public InMobiAdsProviders(Activity activity, String siteId, String orientation) {
        mActivity = activity;
        mOrientation = orientation;
        // InMobi.initialize is called only here, with the constructor's id; a later setAdKey
        // changes just the id given to new banners.
        setAdKey(siteId);
        InMobi.initialize(mActivity, siteId);
    }

    @Override
    public void setAdKey(String key) {
        mSiteId = key;
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate) {
        mDelegate = delegate;
        mRelativeLayout = new RelativeLayout(mActivity);

        // Width and height stay 0 until this runs; any result other than large or medium falls
        // back to 320 by 50.
        switch (Utils.calculateBannerSize(mActivity, mOrientation)) {
            case BannerSizeLarge:
                mWidth = 728;
                mHeight = 90;
                break;
            case BannerSizeMedium:
                mWidth = 468;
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
        // Each request drops the previous banner, so the layout holds one banner at a time.
        mRelativeLayout.removeAllViews();
        IMBanner banner = new IMBanner(mActivity, mSiteId);
        banner.setIMBannerListener(new IMBannerListener() {
            @Override
            public void onBannerRequestSucceeded(IMBanner banner) {
                mDelegate.requestCompleted();
            }

            @Override
            public void onBannerRequestFailed(IMBanner banner, IMErrorCode error) {
                mDelegate.requestFailed();
            }

            @Override
            public void onBannerInteraction(IMBanner banner) {
                mDelegate.bannerTapped();
            }
        });
        mRelativeLayout.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        banner.loadBanner();
    }
}
