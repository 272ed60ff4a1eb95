/*
 * Forwards accelerometer samples to this service's listeners as messages. register saves the
 * context and subscribes this object to the default accelerometer at the game rate. Each
 * onSensorChanged packs the three axis values into a new Bundle and passes it, with the saved
 * context, to notifyMessage, which adds the service name. unregister removes this listener from
 * every sensor it was on.
 */
package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * "accelerometer": each sample of the accelerometer as "x", "y", "z" (m/s²). Samples arrive on the
 * main thread. A device without an accelerometer sends nothing.
 */
public class AccelerometerService extends NotificationService implements SensorEventListener {

    private Context context;

    public AccelerometerService() {
        super("accelerometer");
    }

    @Override
    public void register(Context context) {
        // Saved here because sensor callbacks carry no context, but notifyMessage needs one.
        this.context = context;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void unregister(Context context) {
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Bundle data = new Bundle();
        data.putFloat("x", event.values[0]);
        data.putFloat("y", event.values[1]);
        data.putFloat("z", event.values[2]);
        notifyMessage(context, data);
    }

    /**
     * Accuracy changes are not forwarded; listeners only get the sample values.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
