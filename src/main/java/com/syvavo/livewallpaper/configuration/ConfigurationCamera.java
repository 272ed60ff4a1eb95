/*
 * Parses one camera entry from a JSONObject in the constructor and keeps it read-only behind
 * getters. Absent numbers take defaults: width and height 1, near 1, far 1000 and fov 45.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed camera: type "ortho" (a 2D camera of width by height) or any other type (a perspective
 * camera with near, far, fov, position and rotation). Only type is required.
 */
public class ConfigurationCamera {

	private String type;
	private float width;
	private float height;
	private float nearPlane;
	private float farPlane;
	private float fieldOfView;
	/**
	 * Both vectors start at the origin; readVector overwrites them only when the matching object
	 * is present.
	 */
	private float[] position = { 0f, 0f, 0f };
	private float[] rotation = { 0f, 0f, 0f };

	public ConfigurationCamera(Context context, JSONObject jsonObject) throws JSONException {
		this.type = jsonObject.getString("type");
		this.width = (float) jsonObject.optDouble("width", 1);
		this.height = (float) jsonObject.optDouble("height", 1);
		this.nearPlane = (float) jsonObject.optDouble("near", 1);
		this.farPlane = (float) jsonObject.optDouble("far", 1000);
		this.fieldOfView = (float) jsonObject.optDouble("fov", 45);
		// position and rotation are each optional objects with x, y and z members.
		readVector(jsonObject.optJSONObject("position"), position);
		readVector(jsonObject.optJSONObject("rotation"), rotation);
	}

	/**
	 * Fills vector in place with x, y and z; a null object leaves the defaults, while a present
	 * object that lacks any of x, y or z makes getDouble throw JSONException, so the constructor
	 * fails.
	 */
	private static void readVector(JSONObject jsonVector, float[] vector) throws JSONException {
		if (jsonVector != null) {
			vector[0] = (float) jsonVector.getDouble("x");
			vector[1] = (float) jsonVector.getDouble("y");
			vector[2] = (float) jsonVector.getDouble("z");
		}
	}

	public String getType() {
		return type;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getNearPlane() {
		return nearPlane;
	}

	public float getFarPlane() {
		return farPlane;
	}

	public float getFieldOfView() {
		return fieldOfView;
	}

	/**
	 * Index 0, 1 and 2 of each array hold x, y and z as readVector fills them.
	 */
	public float getPositionX() {
		return position[0];
	}

	public float getPositionY() {
		return position[1];
	}

	public float getPositionZ() {
		return position[2];
	}

	public float getRotationX() {
		return rotation[0];
	}

	public float getRotationY() {
		return rotation[1];
	}

	public float getRotationZ() {
		return rotation[2];
	}
}
