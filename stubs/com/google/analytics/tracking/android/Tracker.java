/*
 * Stand-in for Google Analytics v2's Tracker (see EasyTracker): it keeps the screen views, events, timings
 * and campaigns it is sent, oldest first, and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Tracker {

    /** Screen names. */
    public final List<String> views = Collections.synchronizedList(new ArrayList<String>());
    /** [category, action, label, value] */
    public final List<List<Object>> events = Collections.synchronizedList(new ArrayList<List<Object>>());
    /** [category, interval in ms, name, label] */
    public final List<List<Object>> timings = Collections.synchronizedList(new ArrayList<List<Object>>());
    /** Campaign texts, such as "utm_source=x". */
    public final List<String> campaigns = Collections.synchronizedList(new ArrayList<String>());

    public void sendEvent(String category, String action, String label, Long value) {
        events.add(Arrays.<Object>asList(category, action, label, value));
    }

    public void sendTiming(String category, long intervalMillis, String name, String label) {
        timings.add(Arrays.<Object>asList(category, intervalMillis, name, label));
    }

    public void sendView(String screen) {
        views.add(screen);
    }

    public void setCampaign(String campaign) {
        campaigns.add(campaign);
    }
}
