/*
 * Does nothing until the publishing SDK's ServiceManager and its LocationMgr both exist. It then
 * asks for the session start location, printing any exception instead of passing it on.
 */
package com.privotec.mobile.acs.services;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl;
import com.privotec.publishingsdk.services.LocationMgr;

/** Shows the publishing SDK's session start location each time the game comes back to the front. */
public class InterstitialAdGeneratorService {

    public void onResume() {
        ServiceManager serviceManager = ServiceManager.instance();
        // If either is missing, the call returns without showing anything, and nothing retries it
        // later.
        if (serviceManager == null || serviceManager.getLocationMgr() == null) {
            return;
        }
        LocationMgr locationMgr = serviceManager.getLocationMgr();
        try {
            locationMgr.show(LocationMgrImpl.LOCATION_SESSION_START);
        } catch (Exception e) {
            System.out.println("InterstitialAdGeneratorService - show " + LocationMgrImpl.LOCATION_SESSION_START + " failed: " + e.getMessage());
        }
    }
}
