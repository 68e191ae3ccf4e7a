/*
 * Keeps a provider's enabled flag. Once a ProvidersDelegate is attached, it copies the flag there
 * and tells the rewarded-ads delegate whether this network's ad can be offered.
 */
package com.privotec.publishingsdk.rewardedads;

public abstract class AdsProviderBridgeImpl implements AdsProviderBridge {
    protected boolean mEnabled = false;
    protected ProvidersDelegate mProviderDelegate = null;

    public abstract boolean internalIsAdReady();

    @Override
    public void update(boolean bEnabled, String netId) {
        mEnabled = bEnabled;
        if (mProviderDelegate != null) {
            mProviderDelegate.mEnabled = bEnabled;
            // When disabled, not-ready is reported and internalIsAdReady is not asked.
            if (bEnabled && internalIsAdReady()) {
                mProviderDelegate.mDelegate.adIsReady(netId);
            } else {
                mProviderDelegate.mDelegate.adIsNotReady(netId);
            }
        }
    }
}
