package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

/**
 * Base for notification handlers bound to a layer. Subclasses need a public constructor taking the
 * Layer; they receive the bundles the device services send (carrying "service").
 */
public abstract class NotificationEvent {

    private Layer layer = null;

    public NotificationEvent(Layer aLayer) {
        layer = aLayer;
    }

    /**
     * Returning true marks the notification as consumed by this layer.
     */
    public abstract boolean onNotification(Context context, Bundle data);
}
