/*
 * Parses one renderable layer entry into the values ConfigurationLayerFactory.createLayer uses to
 * build a Layer and its graphic engine. These are the engine class and parameters, an enable flag,
 * a transform (position, rotation, scale), and optional light, material and model names. It also
 * reads lists of textures, touch actions, sensor events, notification events, schedules and
 * interactions. Optional values get defaults: enabled true, timer -1, zero position and rotation,
 * unit scale, and empty strings or empty lists. The required keys are name, class, textures and
 * touchEvent; a missing one throws JSONException, which parseLayer turns into a null layer.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rajawali.math.Number3D;

public class ConfigurationLayer implements IConfigurationLayer {

	private String name;
	private String className;
	
	private JSONObject parameters;
	
	private boolean enabled;
	private int timer;
	
	private Number3D position = null;
	private Number3D rotation = null;
	private Number3D scale = null;
	private String light;
	private boolean selectable;
	private String material;
	private String obj;
	
	
	private ArrayList textures;
	
	private ArrayList touchEvents;
	private ArrayList sensorEvents;
	private ArrayList notificationEvents;
	
	private ArrayList schedules;
	private ArrayList interactions;
	
	public ConfigurationLayer(Context context, JSONObject jsonObject) throws JSONException {
		setName(jsonObject.getString("name"));
		setClassName(jsonObject.getString("class"));
		
		// Missing parameters become an empty JSONObject, so getParameters never returns null.
		JSONObject paramObj = jsonObject.optJSONObject("parameters");
		if (paramObj != null) {
			setParameters(paramObj);
		} else {
			setParameters(new JSONObject());
		}
		setTimer(jsonObject.optInt("timer",-1));
		// The JSON key is "enable"; a layer is enabled unless the key is explicitly false.
		setEnabled(jsonObject.optBoolean("enable", true));
		
		this.position = new Number3D();
		
		// When a position object is present, x, y and z are each required, because getDouble
		// throws on a missing key. The doubles are narrowed to float for Number3D.
		JSONObject jsonPos = jsonObject.optJSONObject("position");
		if (jsonPos != null) {
			this.position.setAll((float)jsonPos.getDouble("x"),(float)jsonPos.getDouble("y"),(float)jsonPos.getDouble("z"));
		} else {
			this.position.setAll(0f,0f,0f);
		}
		
		this.rotation = new Number3D();
		JSONObject jsonRot = jsonObject.optJSONObject("rotation");
		if (jsonRot != null) {
			this.rotation.setAll((float)jsonRot.getDouble("x"),(float)jsonRot.getDouble("y"),(float)jsonRot.getDouble("z"));
		} else {
			this.rotation.setAll(0f,0f,0f);
		}

		this.scale = new Number3D();
		JSONObject jsonScale = jsonObject.optJSONObject("scale");
		if (jsonScale != null) {
			this.scale.setAll((float)jsonScale.getDouble("x"),(float)jsonScale.getDouble("y"),(float)jsonScale.getDouble("z"));
		} else {
			// Scale defaults to 1 on every axis so an unscaled layer keeps its size, while
			// position and rotation default to zero.
			this.scale.setAll(1f,1f,1f);
		}
		
		// An empty string means "not set". The factory checks the trimmed length and then falls
		// back to a default light class, a default material class, or no model.
		this.light = jsonObject.optString("light", "");
		this.selectable = jsonObject.optBoolean("selectable", false);
		this.material = jsonObject.optString("material", "");
		this.obj = jsonObject.optString("obj", "");
		
		this.textures = new ArrayList();
		// textures is required even if empty. Each entry becomes a ConfigurationTexture whose
		// bitmaps and shaders the factory turns into a Texture.
		JSONArray texturesArray = jsonObject.getJSONArray("textures");
		for (int j = 0; j < texturesArray.length(); j++) {
			JSONObject jsonTexture = texturesArray.getJSONObject(j);
			this.textures.add(new ConfigurationTexture(context, jsonTexture));
		}

		this.touchEvents = new ArrayList();
		// touchEvent is also required; each entry becomes a ConfigurationAction that names the
		// touch action class and its hit rectangle.
		JSONArray touchEventsArray = jsonObject.getJSONArray("touchEvent");
		for (int j = 0; j < touchEventsArray.length(); j++) {
			JSONObject jsonTouch = touchEventsArray.getJSONObject(j);
			this.touchEvents.add(new ConfigurationAction(context, jsonTouch));
		}

		this.sensorEvents = new ArrayList();
		JSONArray sensorEventsArray;
		// sensorEvent is optional; absence leaves an empty list.
		sensorEventsArray = jsonObject.optJSONArray("sensorEvent");
		if (sensorEventsArray != null) {
			for (int j = 0; sensorEventsArray != null && j < sensorEventsArray.length(); j++) {
				JSONObject jsonSensorEvent = sensorEventsArray.getJSONObject(j);
				this.sensorEvents.add(new ConfigurationSensorEvent(context, jsonSensorEvent));
			}
		} else {
			sensorEventsArray = new JSONArray();			
		}

		this.notificationEvents = new ArrayList();
		JSONArray notificationEventsArray;
		// notificationEvent is optional in the same way.
		notificationEventsArray = jsonObject.optJSONArray("notificationEvent");
		if (notificationEventsArray != null) {
			for (int j = 0; notificationEventsArray != null && j < notificationEventsArray.length(); j++) {
				JSONObject jsonNotificationEvent = notificationEventsArray.getJSONObject(j);
				this.notificationEvents.add(new ConfigurationNotificationEvent(context, jsonNotificationEvent));
			}
		} else {
			notificationEventsArray = new JSONArray();			
		}
		

				
		this.schedules = new ArrayList();
		// schedule is optional; the factory hands this list to the layer unchanged.
		JSONArray schedulesArray = jsonObject.optJSONArray("schedule");
		if (schedulesArray != null) {
			for (int j = 0; schedulesArray != null && j < schedulesArray.length(); j++) {
				JSONObject jsonSchedule = schedulesArray.getJSONObject(j);
				this.schedules.add(new ConfigurationSchedule(context, jsonSchedule));				
			}
		}		
		
		this.interactions = new ArrayList();
		
		// interaction is optional. Each entry is later turned into an Interaction whose empty
		// target defaults to this layer's name.
		JSONArray interactionArray = jsonObject.optJSONArray("interaction");
		if (interactionArray != null) {
			for (int j = 0; j < interactionArray.length(); j++) {
				this.interactions.add(new ConfigurationInteraction(context, interactionArray.getJSONObject(j)));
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
	
	public JSONObject getParameters() {
		return parameters;
	}

	public void setParameters(JSONObject parameters) {
		this.parameters = parameters;
	}
	
	public void setTimer(int timer) {
		this.timer = timer;
	}
	
	public Number3D getPosition() {
		return position;
	}

	public Number3D getRotation() {
		return rotation;
	}

	public Number3D getScale() {
		return scale;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getLight() {
		return light;
	}

	public boolean isSelectable() {
		return selectable;
	}
	
	public String getMaterial() {
		return material;
	}
	
	public String getObj() {
		return obj;
	}
	
	public ArrayList getTextures() {
		return textures;
	}
	
	public ArrayList getTouchEvents() {
		return touchEvents;
	}
	
	public ArrayList getSensorEvents() {
		return sensorEvents;
	}
	
	public ArrayList getNotificationEvents() {
		return notificationEvents;
	}
	
	public ArrayList getSchedules() {
		return schedules;
	}
	
	public ArrayList getInteractions() {
		return interactions;
	}
}
