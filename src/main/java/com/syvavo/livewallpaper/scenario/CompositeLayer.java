/*
 * A layer made of child layers kept in insertion order, to which it forwards renderer attach and
 * detach, surface creation, visibility, touch offsets, frame updates and events. The boolean
 * handlers offer the input to one child after another and stop at the first that returns true.
 * updateScene and dispatchEvent run a CompositeChildStateStrategy for each child that returns a
 * State and always return null themselves, so an enclosing composite never runs one for this
 * layer. Lookup by name and schedule collection walk the whole subtree.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import com.syvavo.livewallpaper.interaction.CompositeChildStateStrategy;
import com.syvavo.livewallpaper.interaction.State;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class CompositeLayer extends AbstractLayer {

	private static final String TAG = CompositeLayer.class.getName();
	private ArrayList layers = null;

	public CompositeLayer(String name, String description) {
		super(name, description);
		this.layers = new ArrayList();
	}

	public CompositeLayer(Context context, String name, String description, boolean enabled) {
		super(context, name, description, enabled);
		this.layers = new ArrayList();
	}

	public void addLayer(AbstractLayer layer) {
		this.layers.add(layer);
	}

	/**
	 * The direct children, in insertion order.
	 */
	public ArrayList getChildren() {
		return this.layers;
	}

	/**
	 * Returns a flat list of all layers, both Layer and nested CompositeLayer
	 * instances. The CompositeLayers are unwrapped, ie the result is a straight
	 * list of all layers of the composite layer.
	 */
	public ArrayList flattenLayers() {
		// Depth first and pre-order: children [A, C] where C holds [B, D] give [A, C, B, D]. Any
		// child that is not a Layer is cast to CompositeLayer, so children must be one of those
		// two types. This composite itself is not in its own result.
		ArrayList layers = new ArrayList();
		for (AbstractLayer candidate : (ArrayList<AbstractLayer>)this.layers) {
			if (candidate instanceof Layer) {
				layers.add(candidate);
			} else {
				CompositeLayer composite = (CompositeLayer) candidate;
				layers.add(composite);
				layers.addAll(composite.flattenLayers());
			}
		}
		return layers;
	}

	/**
	 * Matches names ignoring case and returns the first hit in flattenLayers order, or null; the
	 * flat list is rebuilt on every call.
	 */
	public AbstractLayer findLayer(String name) {
		AbstractLayer result = null;
		ArrayList layers = flattenLayers();
		for (int i = 0; (i < layers.size()) && (result == null); i++) {
			AbstractLayer candidate = (AbstractLayer) layers.get(i);
			if (candidate.getName().equalsIgnoreCase(name)) {
				result = candidate;
			}
		}
		return result;
	}

	public AbstractLayer getLayer(String name) {
		return findLayer(name);
	}

	@Override
	public ArrayList getAllSchedules() {
		// A new list each call, so the composite's own schedules are not added to again.
		ArrayList schedules = new ArrayList(super.getSchedules());
		for (AbstractLayer layer : (ArrayList<AbstractLayer>)this.layers) {
			// Nested composites add their children's schedules in turn.
			schedules.addAll(layer.getAllSchedules());
		}
		// The order is this composite's own schedules first, then each child's in insertion order.
		return schedules;
	}

	@Override
	public void attachRenderer(Context context, GLGenericRenderer renderer) {
		for (AbstractLayer child : (ArrayList<AbstractLayer>)this.layers) {
			child.attachRenderer(context, renderer);
		}
	}

	@Override
	public void detachRenderer(Context context, GLGenericRenderer renderer) {
		for (AbstractLayer child : (ArrayList<AbstractLayer>)this.layers) {
			child.detachRenderer(context, renderer);
		}
	}

	@Override
	public State updateScene(Context context, GLGenericRenderer renderer, int width, int height, float timeDelta) {
		for (AbstractLayer child : (ArrayList<AbstractLayer>)this.layers) {
			State childState = child.updateScene(context, renderer, width, height, timeDelta);
			if (childState != null) {
				// Frame updates hand the strategy an empty JSONObject, where dispatchEvent hands
				// it the event itself.
				new CompositeChildStateStrategy(this, childState, new JSONObject()).applyInteractions();
			}
		}
		return null;
	}

	@Override
	public boolean handleAction(Context context, String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		boolean result = false;
		// With children [A, B, C], if B returns true then C is never asked and true is returned;
		// false means no child took the action.
		for (int i = 0; i < this.layers.size() && !result; i++) {
			result = ((AbstractLayer)this.layers.get(i)).handleAction(context, action, x, y, z, extras, resultRequested);
		}
		return result;
	}

	@Override
	public boolean handleSensorEvent(Context context, String name, float x, float y, float z, long timestamp) {
		boolean result = false;
		for (int i = 0; i < this.layers.size() && !result; i++) {
			result = ((AbstractLayer)this.layers.get(i)).handleSensorEvent(context, name, x, y, z, timestamp);
		}
		return result;
	}

	@Override
	public boolean handleBundle(Context context, Bundle bundle) {
		boolean result = false;
        for (int i = 0; i < this.layers.size() && !result; i++) {
        	result = ((AbstractLayer)this.layers.get(i)).handleBundle(context, bundle);
        }
        return result;
	}

	@Override
	public void onVisibilityChanged(boolean visibility) {
		for (AbstractLayer child : (ArrayList<AbstractLayer>)this.layers) {
			child.onVisibilityChanged(visibility);
		}
	}

	@Override
	public void onTouchOffset(float xOffset, float yOffset) {
		for (AbstractLayer child : (ArrayList<AbstractLayer>)this.layers) {
			child.onTouchOffset(xOffset, yOffset);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		for (AbstractLayer child : (ArrayList<AbstractLayer>)this.layers) {
			child.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public State dispatchEvent(Context context, JSONObject eventObject) {
		// Every child sees the event, even after an earlier one returned a State.
		for (AbstractLayer child : (ArrayList<AbstractLayer>)this.layers) {
			State childState = child.dispatchEvent(context, eventObject);
			if (childState != null) {
				new CompositeChildStateStrategy(this, childState, eventObject).applyInteractions();
			}
		}
		return null;
	}
}
