package com.startapp.android.publish.banner;

import android.view.View;

/** Stand-in for StartApp's banner listener. */
public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
