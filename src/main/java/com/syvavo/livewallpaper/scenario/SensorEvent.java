/*
 * Base class for layer sensor handlers: it holds the layer it belongs to, and subclasses decide in
 * onSensor() whether to handle a reading.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

public abstract class SensorEvent {

    private Layer layer = null;

    public SensorEvent(Layer aLayer){
        layer = aLayer;
    }

    public abstract boolean onSensor(Context context, String type, float x, float y, float z, long timestamp);
}
