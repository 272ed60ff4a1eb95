/*
 * Stand-in for the pushad ad poster (net.pushad.ad.poster.AppPosterManager), which can't be had here. The
 * real one fetches and shows an ad over the activity; this one shows nothing and calls no server.
 */
package net.pushad.ad.poster;

import android.app.Activity;

public class AppPosterManager {

    public AppPosterManager(Activity activity) {
    }
}
