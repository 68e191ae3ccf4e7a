package com.millennialmedia.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Millennial Media's interstitial (obfuscated name bt): a(cd) sets the request, a(String)
 * the APID, a() fetches, a(cv) sets the listener, c() displays. The fetch answers later on the main
 * thread to the listener set by then (callers may set it after fetching): an APID that is empty or
 * holds white space, or no network connection, fails the request. A fetched ad shows over the
 * activity's content until tapped (the close).
 */
public class bt implements bf {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private String mApid;
    private cv mListener;
    private boolean mFetched;

    public bt(Activity activity) {
        mActivity = activity;
    }

    public void a(cd request) {
        // the stand-in's answer doesn't depend on it
    }

    public void a(String apid) {
        mApid = apid;
    }

    public void a(cv listener) {
        mListener = listener;
    }

    public void a() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String error = servable(mActivity, mApid);
                mFetched = error == null;
                if (mFetched) {
                    mListener.requestCompleted(bt.this);
                } else {
                    mListener.requestFailed(bt.this, new bs(error));
                }
            }
        });
    }

    public void c() {
        if (!mFetched) {
            return;
        }
        mFetched = false;
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        final View overlay = new View(mActivity);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(overlay);
                mListener.MMAdOverlayClosed(bt.this);
            }
        });
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.MMAdOverlayLaunched(bt.this);
            }
        });
    }

    /** Why Millennial's servers would refuse this APID now, or null if they would serve it. */
    static String servable(Context context, String apid) {
        if (apid == null || apid.isEmpty() || apid.matches(".*\\s.*")) {
            return "invalid APID";
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? null : "no network connection";
    }
}
