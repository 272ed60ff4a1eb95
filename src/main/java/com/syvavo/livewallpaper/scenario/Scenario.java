package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import com.syvavo.livewallpaper.configuration.ConfigurationCamera;
import com.syvavo.livewallpaper.configuration.ConfigurationSchedule;
import com.syvavo.livewallpaper.configuration.ConfigurationService;

import java.util.ArrayList;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

import rajawali.Camera;
import rajawali.Camera2D;

/**
 * Represents a whole scenario built from the JSON file
 * 
 */
public class Scenario {
	/**
	 * The classes log tag
	 */
	private static final String TAG = Scenario.class.getName();

	/**
	 * The app context
	 */
	private Context context = null;

	/**
	 * The scenario name
	 */
	private String name = null;

	/**
	 * The mode of this scenario
	 */
	private int mode = -1;

	/**
	 * The title of this scenario
	 */
	private String title = null;

	/**
	 * The description of this scenario
	 */
	private String description = null;

	/**
	 * The scenario priority (currently not used)
	 */
	private int priority = -1;

	/**
	 * The weight of this scenario, passed to the renderer
	 */
	private int weight = -1;

	/**
	 * How many milliseconds this scenario is supposed to run for (given in
	 * seconds, -1 is kept as is)
	 */
	@SuppressWarnings("unused")
	private int duration = -1;

	/**
	 * The services of this scenario
	 */
	private Service[] services = null;

	/**
	 * The layers of this scenario
	 */
	private AbstractLayer[] layers = null;

	/**
	 * The schedules of this scenario
	 */
	private Schedule[] schedules = null;

	/**
	 * The timer for this scenario (not used)
	 */
	@SuppressWarnings("unused")
	private Timer timer = null;

	/**
	 * The speed of this scenario
	 */
	private float speed = -1;

	/**
	 * The camera used to project the scenario
	 */
	private Camera camera = null;

	/**
	 * The lowest app version code this scenario runs on
	 */
	private int minVersionCode = 1;

	/**
	 * Duration arrives in seconds and is kept in milliseconds, e.g. 5 becomes 5000; -1 stays -1 as
	 * the unset marker.
	 */
	public Scenario(Context ctx, String name, int mode, int weight, int duration) {
		super();
		this.context = ctx;
		this.name = name;
		this.setMode(mode);
		this.weight = weight;
		this.duration = duration;
		if (this.duration != -1) {
			this.duration *= 1000;
		}
		// Starts empty so that addLayer and the layer loops work before setLayers is called.
		this.layers = new AbstractLayer[0];
		this.speed = -1;
	}

	/**
	 * Gets the scenario name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the mode of the scenario
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Gets the weight of the scenario
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * Gets the lowest app version code this scenario runs on
	 */
	public int getMinVersionCode() {
		return minVersionCode;
	}

	/**
	 * Sets the lowest app version code this scenario runs on
	 */
	public void setMinVersionCode(int minVersionCode) {
		this.minVersionCode = minVersionCode;
	}

	/**
	 * Gets the services of a scenario
	 */
	public Service[] getServices() {
		return services;
	}

	/**
	 * Gets the schedules of a scenario
	 */
	public Schedule[] getSchedules() {
		return schedules;
	}

	/**
	 * Gets the schedules of a scenario together with those of its layers
	 */
	public Schedule[] getAllSchedules() {
		ArrayList<Schedule> list = new ArrayList<Schedule>();
		// Requires setSchedules to have run first, because schedules stays null until then.
		for (Schedule s : this.schedules) {
			list.add(s);
		}
		for (AbstractLayer l : this.layers) {
			list.addAll(l.getAllSchedules());
		}
		// The scenario's own schedules come first, followed by each layer's schedules in layer
		// order.
		Schedule[] result = new Schedule[list.size()];
		list.toArray(result);
		return result;
	}

	/**
	 * Sets the layers on the scenario
	 */
	public void setLayers(ArrayList layers) {
		// Replaces any earlier layers; every element must be an AbstractLayer or the cast throws
		// ClassCastException.
		this.layers = new AbstractLayer[layers.size()];
		for (int i = 0; i < layers.size(); i++) {
			this.layers[i] = (AbstractLayer) layers.get(i);
		}
	}

	public void addLayer(AbstractLayer layer) {
		// The new layer goes last, so the reverse-order dispatch loops offer it events before all
		// others.
		AbstractLayer[] newLayers = new AbstractLayer[layers.length + 1];
		System.arraycopy(this.layers, 0, newLayers, 0, this.layers.length);
		newLayers[newLayers.length - 1] = layer;
		this.layers = newLayers;
	}

	/**
	 * Gets the flat structure of layers (also exposing children)
	 */
	public AbstractLayer[] getFlatLayers() {
		ArrayList<AbstractLayer> allLayers = new ArrayList<AbstractLayer>();
		for (AbstractLayer layer : this.layers) {
			// Anything that is not a Layer is cast to CompositeLayer. Children follow their
			// composite but are not expanded further.
			if (layer instanceof Layer) {
				allLayers.add(layer);
			} else {
				// Cast to composite
				CompositeLayer compositeLayer = (CompositeLayer) layer;
				allLayers.add(compositeLayer);
				allLayers.addAll(compositeLayer.getChildren());
			}
		}

		AbstractLayer[] result = new AbstractLayer[allLayers.size()];
		allLayers.toArray(result);
		return result;
	}

	/**
	 * Finds a layer by its id, ignoring case
	 */
	public AbstractLayer findLayer(String id) {
		AbstractLayer result = null;
		AbstractLayer[] allLayers = getFlatLayers();
		// Stops at the first match in flat order, so a top-level layer wins over a later child
		// with the same id; returns null when none matches.
		for (int i = 0; i < allLayers.length && result == null; i++) {
			if (allLayers[i].getName().equalsIgnoreCase(id)) {
				result = allLayers[i];
			}
		}
		return result;
	}

	/**
	 * Finds a layer by its id, ignoring case (same as findLayer)
	 */
	public AbstractLayer findObject(String id) {
		return findLayer(id);
	}

	/**
	 * Sets the services on the scenario
	 */
	public void setServices(ArrayList service) {
		this.services = new Service[service.size()];
		for (int i = 0; i < service.size(); i++) {
			this.services[i] = new Service(((ConfigurationService) service.get(i)).getName(), ((ConfigurationService) service.get(i)).getValue());
		}
	}

	/**
	 * Sets the schedules on the scenario
	 */
	public void setSchedules(ArrayList schedule) {
		this.schedules = new Schedule[schedule.size()];
		for (int i = 0; i < schedule.size(); i++) {
			ConfigurationSchedule confSchedule = ((ConfigurationSchedule) schedule.get(i));
			try {
				// On JSONException this slot stays null and the remaining schedules are still
				// built, so the array can hold nulls.
				this.schedules[i] = new Schedule(context, confSchedule.getAction(), confSchedule.getLabel(), confSchedule.getStart(), confSchedule.getLayer(), confSchedule.getNotification(),
						confSchedule.getTaskClass(), confSchedule.getParameters());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the camera configuration for the projector
	 * 
	 * @param camera
	 */
	public void setCamera(ConfigurationCamera camera) {
		// "ortho" in any case selects a Camera2D fed with width and height; every other type gets
		// a Camera fed with planes, field of view, position and rotation.
		if (camera.getType().equalsIgnoreCase("ortho")) {
			Camera2D ortoCamera = new Camera2D();
			ortoCamera.setWidth(camera.getWidth());
			ortoCamera.setHeight(camera.getHeight());

			this.camera = ortoCamera;
		} else {
			this.camera = new Camera();
			this.camera.setFarPlane(camera.getFarPlane());
			this.camera.setNearPlane(camera.getNearPlane());
			this.camera.setFieldOfView(camera.getFieldOfView());
			this.camera.setPosition(camera.getPositionX(), camera.getPositionY(), camera.getPositionZ());
			this.camera.setRotation(camera.getRotationX(), camera.getRotationY(), camera.getRotationZ());
		}
	}

	/**
	 * Gets the camera projection
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Gets the title of the scenario
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Gets the description of the scenario
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description on the scenario
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the title on the scenario
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets the priority of the scenario
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Passes weight and camera to the renderer and loads every layer
	 */
	public void init(Context context, GLGenericRenderer gLRenderer) {
		// Set the camera
		gLRenderer.setWeight(this.getWeight());
		// The camera is null unless setCamera ran before this.
		gLRenderer.setCamera(camera);

		// Load all the models for each layer
		for (AbstractLayer layer : this.layers) {
			// Each layer is guarded on its own, so one failing layer, even with an Error, does not
			// stop the others from loading.
			try {
				layer.attachRenderer(context, gLRenderer);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unloads every layer of the scenario
	 */
	public void unload(Context context, GLGenericRenderer gLRenderer) {
		for (AbstractLayer layer : this.layers) {
			try {
				layer.detachRenderer(context, gLRenderer);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Updates every layer of the scenario
	 * 
	 * @param width
	 * @param height
	 */
	public void update(Context context, GLGenericRenderer gLRenderer, int width, int height, float timeDelta) {
		for (AbstractLayer layer : this.layers) {
			try {
				layer.updateScene(context, gLRenderer, width, height, timeDelta);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used to dispatch events in each layer
	 * 
	 * @param context
	 * @param action
	 * @param x
	 * @param y
	 * @param z
	 * @param resultRequested
	 */
	public boolean dispatchEvent(Context context, String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		// Track if event is handled, as we are sequentially handling
		// the message for each layer
		// If one layer handles the event, we stop
		boolean captured = false;
		// Walks from the last layer to the first and stops at the first layer that returns true.
		for (int i = layers.length - 1; i >= 0 && !captured; i--) {
			captured = layers[i].handleAction(context, action, x, y, z, extras, resultRequested);
		}
		return captured;
	}

	/**
	 * Used to manage motion, stops at the first layer that handles it
	 * 
	 * @param context
	 */
	public boolean dispatchMotionEvent(Context context, String type, float x, float y, float z, long timestamp) {
		boolean captured = false;
		for (int i = layers.length - 1; i >= 0 && !captured; i--) {
			captured = layers[i].handleSensorEvent(context, type, x, y, z, timestamp);
		}

		return captured;
	}

	/**
	 * Used to send messages to every layer
	 * 
	 * @param context
	 * @param data
	 */
	public boolean sendBundle(Context context, Bundle data) {
		// Every layer receives the bundle whatever it does with it; the result is always true.
		for (int i = layers.length - 1; i >= 0; i--) {
			layers[i].handleBundle(context, data);
		}

		return true;
	}

	/**
	 * Used to hide / show the scenario
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		if (layers.length > 0) {
			// Iterate over all enabled layers and set visibility to this
			for (AbstractLayer layer : this.layers) {
				// Disabled layers keep their current visibility.
				if (layer.isEnabled()) {
					layer.onVisibilityChanged(visible);
				}
			}
		}
	}

	/**
	 * Used to scroll
	 * 
	 * @param xOffset
	 * @param yOffset
	 */
	public void scroll(float xOffset, float yOffset) {
		// Iterate over all objects and set new rotation
		for (AbstractLayer layer : this.layers) {
			// Unlike setVisible, this reaches disabled layers too.
			layer.onTouchOffset(xOffset, yOffset);
		}
	}

	/**
	 * Initializes the GL state of each enabled layer
	 * 
	 * @param gl
	 * @param config
	 */
	public void initGl(GL10 gl, EGLConfig config) {
		if (layers.length > 0) {
			for (AbstractLayer layer : this.layers) {
				if (layer.isEnabled()) {
					layer.onSurfaceCreated(gl, config);
				}
			}
		}
	}

	/**
	 * Used to handle configuration during execution of scenario
	 * 
	 * @param context
	 * @param config
	 */
	public void applyConfig(Context context, JSONObject config) {
		for (AbstractLayer layer : this.layers) {
			layer.dispatchEvent(context, config);
		}
	}

	/**
	 * Used to reset animation to initial state
	 */
	public void reset() {
		// Uses the flat list so that composites and their children are each reset; the local array
		// shadows the field.
		AbstractLayer[] layers = getFlatLayers();
		for (AbstractLayer layer : layers) {
			layer.reset();
		}
	}
}
