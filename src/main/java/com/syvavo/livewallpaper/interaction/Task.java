package com.syvavo.livewallpaper.interaction;

import com.syvavo.livewallpaper.scenario.AbstractLayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an interaction or a schedule does to a layer. Implementations need a public constructor
 * taking a Context.
 */
public interface Task
{
	/**
	 * Reads the task's parameters.
	 */
	public void load(JSONObject jsonTask) throws JSONException;
	
	/**
	 * Returns the layer's next state, or null to keep the one the interaction names.
	 */
	public String execute(AbstractLayer layer);
}
