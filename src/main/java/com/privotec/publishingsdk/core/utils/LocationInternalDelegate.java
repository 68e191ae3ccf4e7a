package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

/**
 * Listener for a location's lifecycle: loaded or failed, then shown and closed. Every callback
 * names the location and carries an opaque userInfo object.
 */
public interface LocationInternalDelegate
{
    /** Indicates the location is configured and loaded.
     @param location The name of the location.
     @param userInfo The basic data to pass.
     */
    void onLocationLoaded(String location, Object userInfo);
    
    /** Indicates the location is not configured and loading this location failed.
     @param location The name of the location.
     @param err data
     @param userInfo The basic data to pass.
     */
    void onLocationFailed(String location, PublishingSDKErrors err, Object userInfo);
    
    /** Indicates the location is displayed.
     @param location The name of the location.
     @param userInfo The basic data to pass.
     */
    void onShown(String location, Object userInfo);
    
    /** Indicates the location has been closed (the user has finished the interaction).
     @param location The name of the location.
     @param userInfo The basic data to pass.
     */
    void onClosed(String location, Object userInfo);
}
