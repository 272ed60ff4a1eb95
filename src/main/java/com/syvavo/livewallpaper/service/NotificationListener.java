package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.os.Bundle;

/**
 * Told by a NotificationService when its source reports something.
 */
public interface NotificationListener {

    /**
     * An event of the source. data carries "service" (the service name) and the event's own
     * values ("x", "y", "z" for the accelerometer).
     */
    void onMessage(Context context, Bundle data);

    /**
     * The source is back at rest (the phone stopped ringing).
     */
    void onReset(Context context);

    /**
     * A call comes in from number (null when the number is not known).
     */
    void onIncoming(Context context, String number);
}
