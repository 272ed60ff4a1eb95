/*
 * Parses a composite layer entry: its name and class, a parameters object, a required list of
 * included layer names, and optional schedules and interactions. The included names are plain
 * strings here. ConfigurationLayerFactory.createCompositeLayer later resolves each name to a raw
 * resource or an external JSON file and builds those layers recursively.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationCompositeLayer implements IConfigurationLayer {

	private String name;
	private String className;
	
	private JSONObject parameters;
	
	private ArrayList includes;
	
	private ArrayList schedules;
	private ArrayList interactions;
	
	public ConfigurationCompositeLayer(Context context, JSONObject jsonObject) throws JSONException {
		setName(jsonObject.getString("name"));
		setClassName(jsonObject.getString("class"));
		
		// When parameters are missing, an empty JSONObject is stored, so the field is never null.
		JSONObject paramObj = jsonObject.optJSONObject("parameters");
		if (paramObj != null) {
			setParameters(paramObj);
		} else {
			setParameters(new JSONObject());
		}

		this.includes = new ArrayList();
		// include is required, so its absence throws JSONException. Each element is stored as the
		// name of another layer definition, not as an inline layer.
		JSONArray includeArray = jsonObject.getJSONArray("include");
		for (int index = 0; index < includeArray.length(); index++) {
			this.includes.add(includeArray.getString(index));
		}
		
		this.schedules = new ArrayList();
		// schedule and interaction are optional and leave empty lists when absent.
		JSONArray schedulesArray = jsonObject.optJSONArray("schedule");
		if (schedulesArray != null) {
			for (int index = 0; index < schedulesArray.length(); index++) {
				JSONObject jsonSchedule = schedulesArray.getJSONObject(index);
				this.schedules.add(new ConfigurationSchedule(context, jsonSchedule));				
			}
		}
		
		this.interactions = new ArrayList();
		
		JSONArray interactionArray = jsonObject.optJSONArray("interaction");
		if (interactionArray != null) {
			for (int index = 0; index < interactionArray.length(); index++) {
				this.interactions.add(new ConfigurationInteraction(context, interactionArray.getJSONObject(index)));
			}
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	public void setParameters(JSONObject parameters) {
		this.parameters = parameters;
	}
	
	public ArrayList getIncludes() {
		return includes;
	}
	
	public ArrayList getInteractions() {
		return interactions;
	}
	
	public ArrayList getSchedules() {
		return schedules;
	}
}
