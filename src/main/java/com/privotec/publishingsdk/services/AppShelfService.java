/*
 * Declares calls keyed by location strings: set locations up from a location-to-URL map, check
 * configuration and readiness, show one (which may throw), close, and read the last error and
 * whether the back button closed it.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

import java.util.Map;

public interface AppShelfService {
		
	public abstract boolean isLocationConfigured(String location);
	public abstract boolean isLocationReady(String location);
	public abstract void initLocations(Map<String, String> aLocationsToUrl);
	public abstract boolean show(String location) throws Exception;
	public abstract String getHouseAdsConfiguration();
	public abstract void close();
	public abstract PublishingSDKErrors getPSDKLastError();
	public abstract boolean isClosedByBackButton();



}
