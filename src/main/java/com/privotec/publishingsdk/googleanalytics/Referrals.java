/*
 * On construction, when the launch intent's data URI has a utm_source query parameter, sends one
 * app-view hit to the tracker, with the campaign fields taken from that URI.
 */
package com.privotec.publishingsdk.googleanalytics;

import android.app.Activity;
import android.net.Uri;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

public class Referrals {
    Referrals(Activity activity, String trackingId) {
        Uri uri = activity.getIntent().getData();
        if (uri != null && uri.getQueryParameter("utm_source") != null) {
            GoogleAnalytics.getInstance(activity).getTracker(trackingId)
                    .send(MapBuilder.createAppView().setCampaignParamsFromUrl(uri.toString()).build());
        }
    }
}
