package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in for AdMob's (Google Mobile Ads 6) banner view. loadAd asks for an ad for its ad unit id and
 * tells the listener later on the main thread: an id that is empty or holds white space is refused,
 * without a network connection the request fails, else an ad arrives.
 */
public class AdView extends RelativeLayout implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private AdListener mListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * The request is ignored, unlike AdMob, which sends its keywords and test devices with the
     * call.
     */
    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdUnitId == null || mAdUnitId.isEmpty() || mAdUnitId.matches(".*\\s.*")) {
                    mListener.onFailedToReceiveAd(AdView.this);
                } else if (!isConnected()) {
                    mListener.onFailedToReceiveAd(AdView.this);
                } else {
                    mListener.onReceiveAd(AdView.this);
                }
            }
        });
    }

    private boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
