/*
 * AdsService reports each request's outcome here: ready after success, failed after failure.
 */
package com.privotec.publishingsdk.banners;

public interface BannersInternalDelegate {
    public abstract void onBannerReady(AdsService adsService);
    public abstract void onBannerFailed(AdsService adsService);
}
