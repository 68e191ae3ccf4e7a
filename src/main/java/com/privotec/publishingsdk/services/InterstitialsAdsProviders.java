/*
 * Declares ad caching with a success flag, showing, and stopping.
 */
package com.privotec.publishingsdk.services;

public interface InterstitialsAdsProviders {

	public abstract boolean cacheAd();
	public  abstract void show();
	public abstract void stopAds();
}
