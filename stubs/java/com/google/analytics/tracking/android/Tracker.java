package com.google.analytics.tracking.android;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Google Analytics v3's tracker: prints and keeps the hits it is sent. */
public class Tracker {
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        System.out.println("Tracker: send " + hit);
        hits.add(hit);
    }
}
