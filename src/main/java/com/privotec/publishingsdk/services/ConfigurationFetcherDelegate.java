/*
 * Declares one callback that reports whether a configuration fetch succeeded.
 */
package com.privotec.publishingsdk.services;

public interface ConfigurationFetcherDelegate {
	public abstract void onConfigurationFetched(boolean success);
}
