/*
 * Holds the delegate that provider events go to, plus the enabled flag.
 */
package com.privotec.publishingsdk.rewardedads;

public class ProvidersDelegate {
    protected AdsProviderDelegate mDelegate = null;
    protected boolean mEnabled = false;
}
