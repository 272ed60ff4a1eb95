/*
 * Keeps only the event class name from a JSONObject; getString throws JSONException when class is
 * absent, so every instance holds one.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed notification event: the NotificationEvent class. class is required.
 */
public class ConfigurationNotificationEvent {

	private String eventClassName;

	public ConfigurationNotificationEvent(Context context, JSONObject jsonObject) throws JSONException {
		this.eventClassName = jsonObject.getString("class");
	}

	public String getEventClassName() {
		return eventClassName;
	}
}
