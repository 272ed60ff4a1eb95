package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed schedule: the schedule type (action, 0 = at a time of day, 1 = relative to now), a label,
 * the start time "HH:mm:ss", the target layer, the notification text, the Task class and its
 * parameters. start, layer and clazz are required.
 */
public class ConfigurationSchedule {

	private int action;
	private String label;
	private String start;
	private String layer;
	private String notification;
	private String taskClass;
	private JSONObject parameters;

	public ConfigurationSchedule(Context context, JSONObject jsonObject) throws JSONException {
		this.action = jsonObject.optInt("action", 0);
		this.label = jsonObject.optString("label", "");
		this.start = jsonObject.getString("start");
		this.layer = jsonObject.getString("layer");
		this.notification = jsonObject.optString("notification", "");
		this.taskClass = jsonObject.getString("clazz");
		// Absent parameters become an empty JSONObject, so parameters is never null.
		JSONObject paramObj = jsonObject.optJSONObject("parameters");
		this.parameters = (paramObj != null) ? paramObj : new JSONObject();
	}

	public int getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public String getStart() {
		return start;
	}

	public String getLayer() {
		return layer;
	}

	public String getNotification() {
		return notification;
	}

	public String getTaskClass() {
		return taskClass;
	}

	public JSONObject getParameters() {
		return parameters;
	}
}
