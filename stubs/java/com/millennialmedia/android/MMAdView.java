package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for Millennial Media's banner view: getAd fetches an ad for its APID and tells the listener
 * later on the main thread (see bt for when a request fails); a tap on it is told as onSingleTap.
 */
public class MMAdView extends RelativeLayout implements bf {
    private String mApid;
    private cv mListener;

    public MMAdView(Activity activity) {
        super(activity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSingleTap(MMAdView.this);
            }
        });
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setListener(cv listener) {
        mListener = listener;
    }

    public void getAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = bt.servable(getContext(), mApid);
                if (error == null) {
                    mListener.requestCompleted(MMAdView.this);
                } else {
                    mListener.requestFailed(MMAdView.this, new bs(error));
                }
            }
        });
    }
}
