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
 * (ACTIVE) and a tap (the close) takes it away and tells onDismissInterstitialScreen.
 */
public class IMInterstitial {
    public enum State {
        INIT, LOADING, READY, ACTIVE
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mSiteId;
    private IMInterstitialListener mListener;
    private Map<String, String> mRequestParams;
    private State mState = State.INIT;
    private View mScreen;

    public IMInterstitial(Activity activity, String siteId) {
        mActivity = activity;
        mSiteId = siteId;
    }

    public void setRequestParams(Map<String, String> params) {
        mRequestParams = params;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        mListener = listener;
    }

    public void loadInterstitial() {
        mState = State.LOADING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (InMobi.canServe(mActivity, mSiteId)) {
                    mState = State.READY;
                    mListener.onInterstitialLoaded(IMInterstitial.this);
                } else {
                    mState = State.INIT;
                    mListener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    public State getState() {
        return mState;
    }

    public void show() {
        if (mState != State.READY) {
            return;
        }
        mState = State.ACTIVE;
        mScreen = new View(mActivity);
        mScreen.setContentDescription("InMobi interstitial " + mSiteId + " " + mRequestParams);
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
