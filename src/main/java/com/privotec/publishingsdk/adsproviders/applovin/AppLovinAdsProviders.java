/*
 * Supplies banner ads from the AppLovin SDK behind the AdsProviders interface. The constructor
 * builds mAppLovinSdk from the API key and a settings object. createAdView must run before
 * requestAd, because it stores the delegate and builds the RelativeLayout container that requestAd
 * fills. It also picks a fixed banner width and height from Utils.calculateBannerSize, which
 * getWidth and getHeight report. requestAd places a fresh AppLovinAdView in the container and
 * forwards the received or failed result, plus any click, to the delegate.
 */
package com.privotec.publishingsdk.adsproviders.applovin;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.a.a_2;
import com.applovin.a.b;
import com.applovin.a.d;
import com.applovin.a.f;
import com.applovin.a.k;
import com.applovin.a.l;
import com.applovin.adview.AppLovinAdView;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.core.utils.Utils.BannerSize;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class AppLovinAdsProviders implements AdsProviders {

    AppLovinAdView mAdView;
    private Activity mActivity;
    /**
     * Passed to Utils.calculateBannerSize to choose the banner dimensions.
     */
    private String mOrientation;
    private RelativeLayout mRelativeLayout;
    private k mAppLovinSdk;
    AdsProvidersDelegate mDelegate;
    private int mWidth;
    private int mHeight;

    public AppLovinAdsProviders(Activity activity, String apiKey, String orientation) {

        mActivity = activity;
        mOrientation = orientation;
        l sdkSettings = new l();
        sdkSettings.a(true);
        sdkSettings.a(0L);
        mAppLovinSdk = k.b( apiKey, sdkSettings, mActivity );
    }

    @Override
    public void setAdKey(String key) {
        // no key needed
    }

    /**
     * Empties the container before building a new AppLovinAdView, so old ad views are dropped;
     * clicks on the new view reach the delegate as bannerTapped. It touches views, so it is meant
     * for the UI thread.
     */
    final void createAppLovinAdViewOnUiThread() {
        mRelativeLayout.removeAllViews();
        mAdView = new AppLovinAdView(mAppLovinSdk, f.a, mActivity);

        b appLovinAdClickListener = new b() {
            @Override
            public void adClicked(a_2 ad) {
                mDelegate.bannerTapped();
            }
        };
        mAdView.setAdClickListener(appLovinAdClickListener);
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate) {

        mDelegate = delegate;

        final Object locker = this;
        // A one-element array lets the Runnable set a flag that the waiting thread can read; the
        // flag is guarded by locker, which is this instance.
        final boolean[] created = {false};

        mRelativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams basicLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayout.setLayoutParams(basicLayoutParams);

        // On the main thread the view is built directly, since waiting there for runOnUiThread
        // would block the very thread that must run the task.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            createAppLovinAdViewOnUiThread();
        } else {
            // build the ad view on the UI thread and wait until it is done
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createAppLovinAdViewOnUiThread();

                    synchronized (locker) {
                        created[0] = true;
                        locker.notify();
                    }
                }
            });

            synchronized (locker) {
                try {
                    // The loop rechecks the flag so a spurious wakeup cannot end the wait early.
                    // Because the flag is set under the same lock before notify, a notify sent
                    // before wait starts is not lost.
                    while (!created[0]) {
                        locker.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        BannerSize bannerSize = Utils.calculateBannerSize(mActivity, mOrientation);
        // Case order does not matter because each case breaks: BannerSizeMedium gives 480 by 60,
        // BannerSizeLarge gives 720 by 90, and any other size falls to default at 320 by 50.
        switch (bannerSize) {
            case BannerSizeMedium:
                mWidth = 480;
                mHeight = 60;
                break;
            default:
                mWidth = 320;
                mHeight = 50;
                break;
            case BannerSizeLarge:
                mWidth = 720;
                mHeight = 90;
                break;
        }

        // The container is returned empty; the ad view is added in requestAd.
        return mRelativeLayout;
    }

    @Override
    public int getWidth() {
        // Zero until createAdView has run.
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void requestAd() {

        // Each request replaces any previous ad view with a new one and attaches it to the
        // container from createAdView.
        createAppLovinAdViewOnUiThread();
        mRelativeLayout.addView(mAdView);

        mAppLovinSdk.d().a(f.a, new d() {
            @Override
            public void adReceived(a_2 ad) {
                // The received ad is passed to mAdView before the delegate hears that the request
                // completed.
                mAdView.a(ad);
                mDelegate.requestCompleted();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // errorCode is dropped; the delegate only learns that the request failed.
                mDelegate.requestFailed();
            }
        });
    }
}
