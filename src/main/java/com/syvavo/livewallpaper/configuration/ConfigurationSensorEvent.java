/*
 * Reads a sensor event's class name and parameter from a JSONObject once, in the constructor.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed sensor event: the SensorEvent class and its parameter. class is required.
 */
public class ConfigurationSensorEvent {

	private String eventClassName;
	private String parameter;

	public ConfigurationSensorEvent(Context context, JSONObject jsonObject) throws JSONException {
		// getString throws JSONException when class is absent.
		this.eventClassName = jsonObject.getString("class");
		// An absent parameter becomes the empty string.
		this.parameter = jsonObject.optString("parameter", "");
	}

	public String getEventClassName() {
		return eventClassName;
	}

	public String getParameter() {
		return parameter;
	}
}
