/*
 * Turns one scenario's JSON object into fields and lists of child configuration objects, all built
 * in the constructor and read back through getters. The keys name, next_scenario, frame_rate,
 * layer and camera are required, so the constructor throws JSONException if any is absent. Every
 * other key falls back to a default: -1 for numbers, an empty info and empty lists. Each layer
 * entry goes through ConfigurationLayerFactory.parseLayer, which picks the layer class from the
 * entry's type.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
	
	private String name;
	private int versionCode;
	
	private ConfigurationNextScenario nextScenario;
	
	private int frameRate;
	
	private int probeTimer;
	
	
	private ArrayList services;
	private ArrayList layers;
	
	private ArrayList schedules;
	
	private ConfigurationCamera camera;

	private ArrayList interactions;
	
	private int mode;
	private int weight;
	private int duration;
	private ConfigurationInfo info;
	
	public Configuration(Context context, JSONObject jsonObject) throws JSONException {
		setName(jsonObject.getString("name"));
		// A missing version_code gives 1, not -1 like the other optional numbers.
		setVersionCode(jsonObject.optInt("version_code",1));
		setNextScenario(new ConfigurationNextScenario(context, jsonObject.getJSONObject("next_scenario")));
		setFrameRate(jsonObject.getInt("frame_rate"));
		
		// -1 marks an absent probe_timer.
		this.probeTimer = jsonObject.optInt("probe_timer", -1);
		
		// mode, weight, duration (seconds) and info are optional: -1 and an empty info when absent.
		this.mode = jsonObject.optInt("mode", -1);
		this.weight = jsonObject.optInt("weight", -1);
		this.duration = jsonObject.optInt("duration", -1);
		JSONObject infoObject = jsonObject.optJSONObject("info");
		this.info = new ConfigurationInfo(context, (infoObject != null) ? infoObject : new JSONObject());
		
		// The JSON key is the singular "service". When it is absent the list stays empty rather
		// than null, so callers can iterate without a null check.
		this.services = new ArrayList();
		JSONArray servicesArray = jsonObject.optJSONArray("service");
		if (servicesArray != null) {
			for (int index = 0; index < servicesArray.length(); index++) {
				JSONObject jsonService = servicesArray.getJSONObject(index);
				this.services.add(new ConfigurationService(context, jsonService));
			}
		}
		
		this.layers = new ArrayList();
		
		// The layer array itself is required, but parseLayer catches its own errors and returns
		// null for an entry it cannot parse or whose type is neither "layer" nor
		// "composite_layer". Such an entry adds a null element instead of aborting the whole
		// configuration.
		JSONArray layersArray = jsonObject.getJSONArray("layer");
		for (int index = 0; index < layersArray.length(); index++) {
			this.layers.add(
					ConfigurationLayerFactory.parseLayer(
							context,
							layersArray.getJSONObject(index)));
		}
		
		// schedule is optional and yields an empty list when absent.
		this.schedules = new ArrayList();
		JSONArray schedulesArray = jsonObject.optJSONArray("schedule");
		if (schedulesArray != null) {
			for (int index = 0; index < schedulesArray.length(); index++) {
				JSONObject jsonSchedule = schedulesArray.getJSONObject(index);
				this.schedules.add(new ConfigurationSchedule(context, jsonSchedule));				
			}
		}
				
		// camera is required; getJSONObject throws JSONException when it is missing.
		JSONObject cameraObject = jsonObject.getJSONObject("camera");
		this.camera = new ConfigurationCamera(context, cameraObject);
		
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
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public ConfigurationNextScenario getNextScenario() {
		return nextScenario;
	}

	public void setNextScenario(ConfigurationNextScenario nextScenario) {
		this.nextScenario = nextScenario;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * Returns the list the constructor built, so changes made by a caller are seen by every later
	 * reader.
	 */
	public ArrayList getServices() {
		return services;
	}
	
	public ArrayList getLayers() {
		return layers;
	}
	
	public int getProbeTimer() {
		return probeTimer;
	}

	public ConfigurationCamera getCamera() {
		return camera;
	}
	
	public ArrayList getSchedules() {
		return schedules;
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public ConfigurationInfo getInfo() {
		return info;
	}
}
