/*
 * Lays an empty full-screen frame holding only an X button over the window, where AppLovin's
 * interstitial would render the ad's creative. Nothing is fetched or drawn for the ad here.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.applovin.a.a_2;
import com.applovin.a.c;

/**
 * Stand-in for AppLovin's interstitial ad dialog (obfuscated name com.applovin.adview.b): a(ad)
 * lays a full-screen view (tag VIEW_TAG) over the activity; tapping it reports a click, its close
 * button (tag CLOSE_TAG) removes it. The display listener hears displayed and hidden.
 */
public class b {
    public static final String VIEW_TAG = "applovin.interstitial";
    public static final String CLOSE_TAG = "applovin.interstitial.close";

    private final Activity mActivity;
    private com.applovin.a.b mClickListener;
    private c mDisplayListener;

    b(Activity activity) {
        mActivity = activity;
    }

    public void a(com.applovin.a.b listener) {
        mClickListener = listener;
    }

    public void a(c listener) {
        mDisplayListener = listener;
    }

    public void a(final a_2 ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
                final FrameLayout adView = new FrameLayout(mActivity);
                adView.setTag(VIEW_TAG);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.adClicked(ad);
                    }
                });
                Button close = new Button(mActivity);
                close.setTag(CLOSE_TAG);
                close.setText("X");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        root.removeView(adView);
                        mDisplayListener.adHidden(ad);
                    }
                });
                adView.addView(close);
                root.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mDisplayListener.adDisplayed(ad);
            }
        });
    }
}
