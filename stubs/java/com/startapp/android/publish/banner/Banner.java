package com.startapp.android.publish.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.StartAppSDK;

/**
 * Stand-in for StartApp's banner view: made, it asks for an ad and tells its listener later on the main
 * thread whether one came (see StartAppSDK); a tap on it is told as onClick.
 */
public class Banner extends RelativeLayout {
    public Banner(final Activity activity, final BannerListener listener) {
        super(activity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(Banner.this);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StartAppSDK.canServe(activity)) {
                    listener.onReceiveAd(Banner.this);
                } else {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }
}
