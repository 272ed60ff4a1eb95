/*
 * Base of the scenario's layer tree. Each layer carries a name, an enabled flag, an optional
 * GraphicEngine it drives, and lists of actions, sensor events, notification events, interactions
 * and schedules, filled through the add and set methods. The engine helpers forward start, stop,
 * refresh and reset only when an engine is set. Subclasses supply the per-frame update, event
 * dispatch, renderer attach and detach and the input handlers; CompositeLayer forwards these to
 * its children.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import com.syvavo.livewallpaper.configuration.ConfigurationSchedule;
import com.syvavo.livewallpaper.interaction.Interaction;
import com.syvavo.livewallpaper.interaction.State;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a visual element of the scenario
 */
public abstract class AbstractLayer {

	private static final String TAG = AbstractLayer.class.getName();
	private boolean enabled;
	private GraphicEngine engine;
	private ArrayList actions;
	private ArrayList sensorEvents;
	private ArrayList notificationEvents;
	private ArrayList interactions;
	private String name;
	private String description;
	private ArrayList schedules;
	private Context context;

	/**
	 * This constructor leaves context null, and setSchedules passes this.context into each
	 * Schedule, so call setContext first when schedules need it.
	 */
	public AbstractLayer(String name, String description) {
		this.name = name;
		this.description = description;
		this.enabled = true;
		this.engine = null;
		this.actions = new ArrayList();
		this.sensorEvents = new ArrayList();
		this.notificationEvents = new ArrayList();
		this.schedules = new ArrayList();
		this.interactions = new ArrayList();
	}

	public AbstractLayer(Context context, String name, String description, boolean enabled) {
		setContext(context);
		this.name = name;
		this.description = description;
		this.enabled = enabled;
		this.engine = null;
		this.actions = new ArrayList();
		this.sensorEvents = new ArrayList();
		this.notificationEvents = new ArrayList();
		this.schedules = new ArrayList();
		this.interactions = new ArrayList();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The engine is used here without a null check, so setEngine must come before this call.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		engine.setEnabled(enabled);
	}

	/**
	 * The list getters return the fields themselves, not copies, so changes made by callers show
	 * up in this layer.
	 */
	public ArrayList getActions() {
		return actions;
	}

	public void addAction(Action action) {
		this.actions.add(action);
	}

	public GraphicEngine getEngine() {
		return engine;
	}

	public void setEngine(GraphicEngine engine) {
		this.engine = engine;
	}

	/**
	 * getGraphicEngine and getRenderObject both return getEngine, and setGraphicEngine goes
	 * through setEngine.
	 */
	public GraphicEngine getGraphicEngine() {
		return getEngine();
	}

	public void setGraphicEngine(GraphicEngine engine) {
		setEngine(engine);
	}

	public GraphicEngine getRenderObject() {
		return getEngine();
	}

	/**
	 * Marks the engine dirty so that it reloads its texture on the next frame.
	 */
	public void refresh() {
		if (engine != null) {
			engine.setDirty(true);
		}
	}

	/**
	 * Brings the engine back to its initial layout (after a rotation).
	 */
	public void reset() {
		if (engine != null) {
			engine.reset();
		}
	}

	public ArrayList getSensorEvents() {
		return this.sensorEvents;
	}

	public void addSensorEvent(SensorEvent sensorEvent) {
		this.sensorEvents.add(sensorEvent);
	}

	public void addNotificationEvent(NotificationEvent notificationEvent) {
		this.notificationEvents.add(notificationEvent);
	}

	public ArrayList getNotificationEvents() {
		return this.notificationEvents;
	}

	public ArrayList getInteractions() {
		return this.interactions;
	}

	public void addInteraction(Interaction interaction) {
		this.interactions.add(interaction);
	}

	public void startEngine() {
		if (engine != null) {
			engine.start(true);
		}
	}

	public void stopEngine() {
		if (engine != null) {
			engine.stop();
		}
	}

	public ArrayList getSchedules() {
		return this.schedules;
	}

	/**
	 * The base class returns the same list as getSchedules. CompositeLayer returns a new list of its
	 * own schedules and its children's.
	 */
	public ArrayList getAllSchedules() {
		return getSchedules();
	}

	/**
	 * Replaces the whole list rather than appending. Each ConfigurationSchedule becomes a
	 * Schedule; one whose construction throws JSONException is printed and skipped, and the rest
	 * are still added.
	 */
	public void setSchedules(ArrayList configSchedules) {
		this.schedules = new ArrayList();
		for (int i = 0; i < configSchedules.size(); i++) {
			ConfigurationSchedule cschedule = (ConfigurationSchedule) configSchedules
					.get(i);
			try {
				this.schedules.add(new Schedule(this.context, cschedule.getAction(),
						cschedule.getLabel(), cschedule.getStart(), cschedule.getLayer(), cschedule
								.getNotification(), cschedule.getTaskClass(), cschedule.getParameters()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A non-null State returned here makes an enclosing CompositeLayer run its
	 * CompositeChildStateStrategy for this layer.
	 */
	public abstract State updateScene(Context context, GLGenericRenderer renderer, int width, int height, float timeDelta);
	
	public abstract State dispatchEvent(Context context, JSONObject eventObject);
	
	public abstract void onTouchOffset(float x, float y);
	
	public abstract void attachRenderer(Context context, GLGenericRenderer renderer);
	
	public abstract void detachRenderer(Context context, GLGenericRenderer renderer);
	
	public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);
	
	/**
	 * For the boolean handlers, true means the input was taken, and CompositeLayer then stops
	 * offering it to later siblings.
	 */
	public abstract boolean handleBundle(Context context, Bundle data);
	
	public abstract boolean handleSensorEvent(Context context, String event, float x, float y, float z, long timeNano);
	
	public abstract boolean handleAction(Context context, String action, int x, int y, int z, Bundle extras, boolean resultRequested);
	
	public abstract void onVisibilityChanged(boolean visible);
}
