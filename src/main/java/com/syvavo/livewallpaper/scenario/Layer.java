package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.interaction.StateStrategy;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A layer drawn by one graphic engine. The engine may be missing when its class could not be
 * built; the layer then draws nothing but still runs its events and interactions.
 */
public class Layer extends AbstractLayer {

	public Layer(Context context, String name, String description, boolean enabled) {
		super(context, name, description, enabled);
	}

	@Override
	public void attachRenderer(Context context, GLGenericRenderer renderer) {
		if (getEngine() != null) {
			getEngine().attach(context, renderer);
		}
	}

	@Override
	public void detachRenderer(Context context, GLGenericRenderer renderer) {
		if (getEngine() != null) {
			getEngine().detach(context, renderer);
		}
	}

	@Override
	public State updateScene(Context context, GLGenericRenderer renderer, int width, int height, float timeDelta) {
		if (getEngine() == null) {
			return null;
		}
		return getEngine().onFrame(context, renderer, width, height, timeDelta);
	}

	/**
	 * Only an event naming this layer ({"layer": name, "event": ...}, as a pick sends it) runs
	 * the layer's interactions for its current state.
	 */
	@Override
	public State dispatchEvent(Context context, JSONObject eventObject) {
		if (!eventObject.optString("layer").equalsIgnoreCase(getName())) {
			return null;
		}
		return new StateStrategy(this, eventObject).resolveState();
	}

	@Override
	public void onTouchOffset(float x, float y) {
		// The engines have no use for the offsets.
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (getEngine() != null) {
			getEngine().onSurfaceCreated(gl, config);
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (getEngine() != null) {
			getEngine().onVisibilityChanged(visible);
		}
	}

	/**
	 * Every notification event of the layer gets the bundle; true when one of them consumed it.
	 */
	@Override
	public boolean handleBundle(Context context, Bundle data) {
		boolean result = false;
		for (NotificationEvent event : (ArrayList<NotificationEvent>) getNotificationEvents()) {
			result |= event.onNotification(context, data);
		}
		return result;
	}

	/**
	 * Every sensor event of the layer gets the values; true when one of them consumed them.
	 */
	@Override
	public boolean handleSensorEvent(Context context, String event, float x, float y, float z, long timeNano) {
		boolean result = false;
		for (SensorEvent sensorEvent : (ArrayList<SensorEvent>) getSensorEvents()) {
			result |= sensorEvent.onSensor(context, event, x, y, z, timeNano);
		}
		return result;
	}

	/**
	 * Offers the command to the layer's actions in order and stops at the first that consumes it.
	 */
	@Override
	public boolean handleAction(Context context, String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		boolean result = false;
		ArrayList actions = getActions();
		for (int i = 0; i < actions.size() && !result; i++) {
			result = ((Action) actions.get(i)).handleTouch(context, action, x, y);
		}
		return result;
	}

	/**
	 * The layer handles the touches its actions pass on.
	 */
	public Layer getTouchHandler() {
		return this;
	}

	/**
	 * A touch an action passes on ("ACTION_MOVE" for a swipe) is an event of this layer, run
	 * through its interactions as a pick is. True when an interaction ran.
	 */
	public boolean onTouch(String type, int x, int y) {
		JSONObject event = new JSONObject();
		try {
			event.put("layer", getName());
			event.put("event", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dispatchEvent(getContext(), event) != null;
	}
}
