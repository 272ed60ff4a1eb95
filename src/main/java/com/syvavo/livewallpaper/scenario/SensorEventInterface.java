package com.syvavo.livewallpaper.scenario;

/**
 * Receives the (smoothed) sensor values the controller forwards to its renderer
 */
public interface SensorEventInterface {

	public void onSensorEvent(String name, float x, float y, float z, long timestamp);
}
