package com.jirbo.adcolony;

/** Stand-in for AdColony's ad availability listener (AdColonyAdAvailabilityListener, obfuscated as af). */
public interface af {
    void onAdColonyAdAvailabilityChange(boolean isAvailable, String zoneId);
}
