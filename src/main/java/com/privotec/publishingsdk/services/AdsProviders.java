/*
 * A banner ad provider that takes its key, builds its view for a delegate, reports its size and
 * requests ads.
 */
package com.privotec.publishingsdk.services;

import android.view.View;

public interface AdsProviders {
	public abstract void setAdKey(String key);
	public abstract View createAdView(AdsProvidersDelegate delegate);
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract void requestAd();
}
