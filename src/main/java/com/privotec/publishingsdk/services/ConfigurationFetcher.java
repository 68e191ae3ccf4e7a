/*
 * Declares configuration lookups: register a configuration type, read a string by key or a named
 * string map, and add delegates.
 */
package com.privotec.publishingsdk.services;

import java.util.Map;

public interface ConfigurationFetcher {
		
	public abstract void addConfigurationType(String conf);
	public abstract String getString(String key);
	public abstract Map<String, String> getDictionary(String aDictionaryName);
	public abstract void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate);
}
