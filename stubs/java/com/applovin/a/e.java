package com.applovin.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppLovin's ad service (obfuscated name com.applovin.a.e, what k.d() returns): loads
 * an ad of a size and delivers it later on the main thread to the load listener. It fails without
 * an SDK key or without a network connection.
 */
public class e {
    private static final int ERROR_NO_NETWORK = -103;
    private static final int ERROR_INVALID_SDK_KEY = -300;

    private final k mSdk;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    e(k sdk) {
        mSdk = sdk;
    }

    public void a(final f size, final d listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                if (mSdk.mKey == null || mSdk.mKey.length() == 0) {
                    error = ERROR_INVALID_SDK_KEY;
                } else if (!isConnected()) {
                    error = ERROR_NO_NETWORK;
                }
                if (error == 0) {
                    listener.adReceived(new a_2());
                } else {
                    listener.failedToReceiveAd(error);
                }
            }
        });
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) mSdk.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
