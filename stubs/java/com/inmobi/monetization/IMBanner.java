package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.commons.InMobi;

/**
 * Stand-in for InMobi's banner view. loadBanner tells the listener later on the main thread whether an
 * ad came (see InMobi.canServe); a tap on it is told as an interaction.
 */
public class IMBanner extends RelativeLayout {
    private final String mSiteId;
    private IMBannerListener mListener;

    public IMBanner(Activity activity, String siteId) {
        super(activity);
        mSiteId = siteId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBannerInteraction(IMBanner.this);
            }
        });
    }

    public void setIMBannerListener(IMBannerListener listener) {
        mListener = listener;
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (InMobi.canServe(getContext(), mSiteId)) {
                    mListener.onBannerRequestSucceeded(IMBanner.this);
                } else {
                    mListener.onBannerRequestFailed(IMBanner.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }
}
