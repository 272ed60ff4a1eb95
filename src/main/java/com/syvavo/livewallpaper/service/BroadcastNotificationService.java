package com.syvavo.livewallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A service whose source is a system broadcast: its receiver is registered on register and
 * removed on unregister. Broadcasts are delivered on the main thread.
 */
public abstract class BroadcastNotificationService extends NotificationService {

    private final IntentFilter filter;
    private final String permission;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(context, intent);
        }
    };

    /**
     * @param permission the permission the sender must hold, or null
     */
    protected BroadcastNotificationService(String name, IntentFilter filter, String permission) {
        super(name);
        this.filter = filter;
        this.permission = permission;
    }

    @Override
    public void register(Context context) {
        context.registerReceiver(receiver, filter, permission, null);
    }

    @Override
    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }

    /**
     * By default every matching broadcast is a message that carries the broadcast's extras.
     */
    protected void onBroadcast(Context context, Intent intent) {
        notifyMessage(context, intent.getExtras());
    }
}
