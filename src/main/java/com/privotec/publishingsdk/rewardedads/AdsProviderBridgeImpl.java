package com.privotec.publishingsdk.rewardedads;

import android.util.Log;

public abstract class AdsProviderBridgeImpl implements AdsProviderBridge {
    private static final String TAG = AdsProviderBridgeImpl.class.getSimpleName();
    protected boolean mEnabled = false;
    protected ProvidersDelegate mProviderDelegate = null;

    public abstract boolean internalIsAdReady();

    @Override
    public void update(boolean bEnabled, String netId) {
        mEnabled = bEnabled;
        if (mProviderDelegate != null) {
            mProviderDelegate.mEnabled = bEnabled;
            if (bEnabled && internalIsAdReady()) {
                mProviderDelegate.mDelegate.adIsReady(netId);
            } else {
                mProviderDelegate.mDelegate.adIsNotReady(netId);
            }
        }

        Log.d(TAG, netId + " is " + (bEnabled ? "enabled" : "disabled"));
    }
}
