package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to one device source between register and unregister and tells its listeners. One
 * instance serves one controller (SyvavoContext makes a new one per call).
 */
public abstract class NotificationService {

    private final String name;
    private final CopyOnWriteArrayList<NotificationListener> listeners =
            new CopyOnWriteArrayList<NotificationListener>();

    protected NotificationService(String name) {
        this.name = name;
    }

    /**
     * Starts listening. May be called from a thread without a Looper: events arrive on the main
     * thread.
     */
    public abstract void register(Context context);

    public abstract void unregister(Context context);

    public void addListener(NotificationListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends a copy of data (may be null) with "service" set to this service's name.
     */
    protected void notifyMessage(Context context, Bundle data) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putString("service", name);
        for (NotificationListener listener : listeners) {
            listener.onMessage(context, bundle);
        }
    }

    protected void notifyIncoming(Context context, String number) {
        for (NotificationListener listener : listeners) {
            listener.onIncoming(context, number);
        }
    }

    protected void notifyReset(Context context) {
        for (NotificationListener listener : listeners) {
            listener.onReset(context);
        }
    }
}
