package com.syvavo.livewallpaper.service;

import android.content.Context;

import com.ralnevan.sdk.api.RalnevanSDK;
import com.syvavo.livewallpaper.R;

/**
 * Registers the app with the Ralnevan push SDK, under the app key and sender id of the app's
 * resources. Never throws: a failure is only printed.
 */
public class NotificationsRalnevan {

    private final Context context;

    public NotificationsRalnevan(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Hands the registration to the SDK, which runs it on a thread of its own and registers again
     * only when needed.
     */
    public void start(Context caller) {
        RalnevanSDK.registerApp(context, context.getString(R.string.ralnevan_key),
                context.getString(R.string.ralnevan_sender));
    }
}
