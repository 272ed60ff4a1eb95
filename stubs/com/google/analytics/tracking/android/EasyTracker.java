/*
 * Stand-in for Google Analytics v2's EasyTracker (com.google.analytics.tracking.android), which no registry
 * here serves. It sends nothing anywhere: its one Tracker keeps what the app sends it, so a test can read it.
 * Members: the ones the app calls, and the two a caller needs to get the instance with its context.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

    private static EasyTracker instance;
    private static final Tracker tracker = new Tracker();

    private Context context;

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static Tracker getTracker() {
        return tracker;
    }
}
