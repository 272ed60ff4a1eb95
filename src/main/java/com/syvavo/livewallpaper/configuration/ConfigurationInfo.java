/*
 * Reads a scenario's info object from a JSONObject; none of its reads throws, so even an empty
 * object yields an instance.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONObject;

/**
 * Parsed info object of a scenario: title, description and mode, all optional.
 */
public class ConfigurationInfo {

	private String title;
	private String description;
	private int mode;

	public ConfigurationInfo(Context context, JSONObject jsonObject) {
		this.title = jsonObject.optString("title", "");
		this.description = jsonObject.optString("description", "");
		// An absent mode reads as -1, the same value as an explicit -1.
		this.mode = jsonObject.optInt("mode", -1);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getMode() {
		return mode;
	}
}
