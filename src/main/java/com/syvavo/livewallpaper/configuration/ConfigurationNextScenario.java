package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed next_scenario object: the name of the scenario that follows this one and its episode,
 * both optional.
 */
public class ConfigurationNextScenario {

	private String name;
	private int episode;

	public ConfigurationNextScenario(Context context, JSONObject jsonObject) throws JSONException {
		this.name = jsonObject.optString("name", "");
		this.episode = jsonObject.optInt("episode", -1);
	}
}
