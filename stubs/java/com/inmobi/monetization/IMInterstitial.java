package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.commons.InMobi;

import java.util.Map;

/**
 * Stand-in for InMobi's interstitial. loadInterstitial tells the listener later on the main thread
 * whether an ad came (see InMobi.canServe) and is then READY; show puts it over the activity's content
 * and a tap (the close) takes it away and tells onDismissInterstitialScreen.
 */
public class IMInterstitial {
    /**
     * Only INIT and READY exist in this stub. InMobi's state also has LOADING and ACTIVE, so here
     * getState never reports a load in progress or an ad on screen.
     */
    public enum State {
        INIT, READY
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mSiteId;
    private IMInterstitialListener mListener;
    private State mState = State.INIT;
    private View mScreen;

    public IMInterstitial(Activity activity, String siteId) {
        mActivity = activity;
        mSiteId = siteId;
    }

    public void setRequestParams(Map<String, String> params) {
        // the stand-in's answer doesn't depend on them
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        mListener = listener;
    }

    public void loadInterstitial() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (InMobi.canServe(mActivity, mSiteId)) {
                    mState = State.READY;
                    mListener.onInterstitialLoaded(IMInterstitial.this);
                } else {
                    // Every failure here reports INVALID_REQUEST. InMobi's SDK gives distinct
                    // codes for causes such as NO_FILL and NETWORK_ERROR.
                    mListener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    public State getState() {
        return mState;
    }

    public void show() {
        mState = State.INIT;
        mScreen = new View(mActivity);
        mScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
                mListener.onDismissInterstitialScreen(IMInterstitial.this);
            }
        });
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mScreen,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onShowInterstitialScreen(IMInterstitial.this);
            }
        });
    }

    public void destroy() {
        if (mScreen != null) {
            ((ViewGroup) mScreen.getParent()).removeView(mScreen);
            mScreen = null;
        }
        mState = State.INIT;
    }
}
