package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed service entry: its name (sms, notification, call, email, accelerometer) and an optional
 * value.
 */
public class ConfigurationService {

	private String name;
	private String value;

	public ConfigurationService(Context context, JSONObject jsonObject) throws JSONException {
		this.name = jsonObject.getString("name");
		this.value = jsonObject.optString("value", "");
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
