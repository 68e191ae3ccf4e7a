package com.inmobi.monetization;

/** Stand-in for InMobi's banner listener. */
public interface IMBannerListener {
    void onBannerRequestSucceeded(IMBanner banner);

    void onBannerRequestFailed(IMBanner banner, IMErrorCode error);

    void onBannerInteraction(IMBanner banner);
}
