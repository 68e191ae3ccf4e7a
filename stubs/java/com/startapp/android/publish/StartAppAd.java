package com.startapp.android.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for StartApp's interstitial ad. loadAd tells its listener later on the main thread whether
 * an ad came (see StartAppSDK); showAd puts a loaded ad over the activity's content, tells adDisplayed,
 * and on a tap (the close) takes it away and tells adHidden.
 */
public class StartAppAd extends Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private boolean mLoaded;

    public StartAppAd(Activity activity) {
        mActivity = activity;
    }

    public void loadAd(final AdEventListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = StartAppSDK.canServe(mActivity);
                if (mLoaded) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void showAd(final AdDisplayListener listener) {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        final View screen = new View(mActivity);
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(screen);
                listener.adHidden(StartAppAd.this);
            }
        });
        content.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(StartAppAd.this);
            }
        });
    }
}
