package com.syvavo.livewallpaper.service;

import android.content.IntentFilter;

/**
 * "email": a change of Gmail's unread mail (PROVIDER_CHANGED on content://gmail-ls/...; needs
 * com.google.android.gm.permission.READ_GMAIL).
 */
public class EmailService extends BroadcastNotificationService {

    public EmailService() {
        super("email", filter(), null);
    }

    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter("android.intent.action.PROVIDER_CHANGED");
        filter.addDataScheme("content");
        filter.addDataAuthority("gmail-ls", null);
        return filter;
    }
}
