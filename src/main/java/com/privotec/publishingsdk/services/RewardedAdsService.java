/*
 * Declares two readiness queries and showAd, each answering with a boolean.
 */
package com.privotec.publishingsdk.services;

public interface RewardedAdsService {
	public abstract boolean isAdReady();
	public abstract boolean isAdPlaying();
	public abstract boolean showAd();
}
