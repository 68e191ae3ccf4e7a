package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics v3's hit builder: an app view hit with the campaign a URL's utm_ parameters name. */
public class MapBuilder {
    private final Map<String, String> mHit = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.mHit.put("&t", "appview");
        return builder;
    }

    public MapBuilder setCampaignParamsFromUrl(String url) {
        Uri uri = Uri.parse(url);
        // Only these five utm_ parameters are read; the library also copies others, such as gclid.
        String[][] params = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"}, {"utm_term", "&ck"}, {"utm_content", "&cc"}};
        for (String[] param : params) {
            String value = uri.getQueryParameter(param[0]);
            if (value != null) {
                mHit.put(param[1], value);
            }
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mHit);
    }
}
