package com.applovin.adview;

import android.app.Activity;
import android.view.View;

import com.applovin.a.a_2;
import com.applovin.a.b;
import com.applovin.a.f;
import com.applovin.a.k;

/**
 * Stand-in for AppLovin's banner view: a plain view that shows the ad rendered into it (a(ad)) and
 * tells its click listener when it is tapped while it shows one.
 */
public class AppLovinAdView extends View {
    private b mClickListener;
    private a_2 mAd;

    public AppLovinAdView(k sdk, f size, Activity activity) {
        super(activity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAd != null) {
                    mClickListener.adClicked(mAd);
                }
            }
        });
    }

    public void setAdClickListener(b listener) {
        mClickListener = listener;
    }

    public void a(a_2 ad) {
        mAd = ad;
    }
}
