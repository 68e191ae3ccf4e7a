package com.privotec.mobile.acs.services;

import com.privotec.mobile.acs.services.di.DI;

import java.util.ArrayList;

/** Reports the game's start to analytics under the COPA event. */
public class CopaHelper {

    private static final String FLURRY_EVENT_COPA = "COPA";

    public void writeAnalitics() {
        AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
        analyticsService.logEventWithParamsDict(FLURRY_EVENT_COPA, new ArrayList<String>(), new ArrayList<String>(), false);
    }
}
