/*
 * Declares callbacks for a banner tap and for a request's success or failure.
 */
package com.privotec.publishingsdk.services;

public interface AdsProvidersDelegate {
	public abstract void bannerTapped();
	public abstract void requestCompleted();
	public abstract void requestFailed();
}
