package com.syvavo.livewallpaper.service;

import android.content.IntentFilter;

/**
 * "notification": a push notification for the app (com.google.android.c2dm.intent.RECEIVE, which
 * only the push service may send). The message carries the push's extras.
 */
public class PushService extends BroadcastNotificationService {

    public PushService() {
        super("notification", new IntentFilter("com.google.android.c2dm.intent.RECEIVE"),
                "com.google.android.c2dm.permission.SEND");
    }
}
