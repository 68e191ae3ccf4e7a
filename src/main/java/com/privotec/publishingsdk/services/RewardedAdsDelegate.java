/*
 * Callbacks a rewarded-ad service makes: show and close, readiness changes, and whether to reward.
 */
package com.privotec.publishingsdk.services;

public interface RewardedAdsDelegate {
	public abstract void adWillShow();
	public abstract void adDidClose();
	public abstract void adIsReady();
	public abstract void adIsNotReady();
	public abstract void adShouldReward();
	public abstract void adShouldNotReward();
}
