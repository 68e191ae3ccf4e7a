/*
 * Wraps a StartApp banner behind the AdsProviders interface. setAdKey, which the constructor
 * calls, splits the key on ';' and passes the parts to StartAppSDK.init. createAdView makes an
 * empty RelativeLayout, keeps the delegate and picks the size from Utils.calculateBannerSize.
 * requestAd places a new Banner in that layout, and the banner's listener passes receipt, failure
 * and clicks to the delegate.
 */
package com.privotec.publishingsdk.adsproviders.startapp;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class StartAppAdsProviders implements AdsProviders {

    private Activity mActivity;
    private String mOrientation;
    private RelativeLayout mRelativeLayout;
    AdsProvidersDelegate mDelegate;
    private int mWidth;
    private int mHeight;

    // adKey is "<developer id>;<app id>"
    public StartAppAdsProviders(Activity activity, String adKey, String orientation) {
        mActivity = activity;
        mOrientation = orientation;
        // mActivity must already be set here, since setAdKey passes it to StartAppSDK.init.
        setAdKey(adKey);
    }

    @Override
    public void setAdKey(String key) {
        // The second part goes to init before the first: "a;b" calls init(activity, "b", "a",
        // false). Parts after the second are ignored, and a key with no ';' makes idArray[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] idArray = key.split(";");
        StartAppSDK.init(mActivity, idArray[1], idArray[0], false);
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate) {
        mDelegate = delegate;
        mRelativeLayout = new RelativeLayout(mActivity);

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
        // Each request replaces the previous banner; createAdView must have run, since this uses
        // the layout and delegate it sets.
        mRelativeLayout.removeAllViews();
        // a StartApp banner asks for its ad when it is made
        Banner banner = new Banner(mActivity, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                mDelegate.requestCompleted();
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                mDelegate.requestFailed();
            }

            @Override
            public void onClick(View view) {
                mDelegate.bannerTapped();
            }
        });
        mRelativeLayout.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
