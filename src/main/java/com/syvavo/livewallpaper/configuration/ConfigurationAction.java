/*
 * Reads one touch-event entry from a JSONObject in the constructor and exposes it through getters
 * only, so an instance never changes after it is built.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed touch event: the Action class, its bounds and its parameter. class is required.
 */
public class ConfigurationAction {

	private String eventClassName;
	private float xMin;
	private float xMax;
	private float yMin;
	private float yMax;
	private String parameter;

	public ConfigurationAction(Context context, JSONObject jsonObject) throws JSONException {
		// getString throws JSONException when class is absent, so no instance exists without an
		// event class.
		this.eventClassName = jsonObject.getString("class");
		// Each absent bound reads as 0; with no bounds at all, xMin equals xMax and yMin equals
		// yMax, all 0.
		this.xMin = (float) jsonObject.optDouble("xmin", 0);
		this.xMax = (float) jsonObject.optDouble("xmax", 0);
		this.yMin = (float) jsonObject.optDouble("ymin", 0);
		this.yMax = (float) jsonObject.optDouble("ymax", 0);
		// An absent parameter becomes the empty string.
		this.parameter = jsonObject.optString("parameter", "");
	}

	public String getEventClassName() {
		return eventClassName;
	}

	public float getXMin() {
		return xMin;
	}

	public float getXMax() {
		return xMax;
	}

	public float getYMin() {
		return yMin;
	}

	public float getYMax() {
		return yMax;
	}

	public String getParameter() {
		return parameter;
	}
}
