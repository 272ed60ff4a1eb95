package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed interaction: in state name, on event, run the Task class action with parameter, for the
 * layer target ("" means the layer that holds it), after delay milliseconds. name, event and
 * action are required.
 */
public class ConfigurationInteraction {

	private String name;
	private String target;
	private String event;
	private String action;
	private JSONObject parameter;
	private long delay;

	public ConfigurationInteraction(Context context, JSONObject jsonObject) throws JSONException {
		this.name = jsonObject.getString("name");
		this.target = jsonObject.optString("target", "");
		this.event = jsonObject.getString("event");
		this.action = jsonObject.getString("action");
		JSONObject paramObj = jsonObject.optJSONObject("parameter");
		this.parameter = (paramObj != null) ? paramObj : new JSONObject();
		this.delay = jsonObject.optLong("delay", 0);
	}

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}

	public String getEvent() {
		return event;
	}

	public String getAction() {
		return action;
	}

	public JSONObject getParameter() {
		return parameter;
	}

	public long getDelay() {
		return delay;
	}
}
