/*
 * Declares four callbacks reporting a banner shown, hidden or failed, or its configuration
 * updated.
 */
package com.privotec.publishingsdk.services;

public interface BannersDelegate {
	public abstract void onBannerShown();
	public abstract void onBannerHidden();
	public abstract void onBannerFailed();
	public abstract void onBannerConfigurationUpdate();
}
