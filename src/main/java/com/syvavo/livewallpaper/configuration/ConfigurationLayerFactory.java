/*
 * Bridges parsed configuration and runtime scenario objects. parseLayer picks the configuration
 * class from a layer's "type" field. createAbstractLayer then dispatches by class to createLayer,
 * which builds a Layer and a reflectively constructed GraphicEngine with its handlers, or to
 * createCompositeLayer. createCompositeLayer loads each included layer by name and recurses into
 * nested composites. Every method catches Throwable, prints the stack trace and returns null or a
 * partly built layer rather than throwing.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.Interaction;
import com.syvavo.livewallpaper.raw.RawExternalHandler;
import com.syvavo.livewallpaper.raw.RawHandler;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.AbstractObj;
import com.syvavo.livewallpaper.scenario.Action;
import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.Layer;
import com.syvavo.livewallpaper.scenario.NotificationEvent;
import com.syvavo.livewallpaper.scenario.PictureFactory;
import com.syvavo.livewallpaper.scenario.ResourceObj;
import com.syvavo.livewallpaper.scenario.SensorEvent;
import com.syvavo.livewallpaper.scenario.Texture;

import java.lang.reflect.Constructor;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationLayerFactory {

	/**
	 * The type is compared without regard to case. A missing type throws JSONException, which is
	 * caught here; both that case and an unknown type return null.
	 */
	public static IConfigurationLayer parseLayer(Context context, JSONObject jsonLayer) {
		try {
			if (jsonLayer.getString("type").equalsIgnoreCase("composite_layer")) {
				return new ConfigurationCompositeLayer(context, jsonLayer);
			} else if (jsonLayer.getString("type").equalsIgnoreCase("layer")) {
				return new ConfigurationLayer(context,jsonLayer);
			}
		} catch (JSONException err) {
			err.printStackTrace();
		} catch (Throwable err) {
			err.printStackTrace();
		}
		return null;
	}

	/**
	 * Any other input, including null (instanceof is false for null), returns null.
	 */
	public static AbstractLayer createAbstractLayer(Context context, IConfigurationLayer confLayer) {
		AbstractLayer abstractLayer = null;

		try {
			if (confLayer instanceof ConfigurationLayer) {
				abstractLayer = createLayer(context, (ConfigurationLayer)confLayer);
			} else if (confLayer instanceof ConfigurationCompositeLayer) {
				abstractLayer = createCompositeLayer(context,(ConfigurationCompositeLayer)confLayer);
			} 

		} catch(Throwable err) {
			err.printStackTrace();
		}
		return abstractLayer;
	}

	public static AbstractLayer createLayer(Context context, ConfigurationLayer confLayer) {

		AbstractLayer abstractLayer = null;

		try {
			// The Layer exists before any reflection runs. If a later step throws, the catch
			// returns this layer with only the steps completed so far applied.
			abstractLayer = new Layer(context,confLayer.getName(),confLayer.getClassName(),confLayer.isEnabled());
			Class[] paramTypes = {Context.class,String.class};
			// The configured class must have a public (Context, String) constructor and must be a
			// GraphicEngine. Otherwise the exception jumps straight to the catch.
			Constructor ctor = Class.forName(confLayer.getClassName()).getConstructor(paramTypes);
			GraphicEngine engine = (GraphicEngine)ctor.newInstance(
					new Object[] {context,confLayer.getName()});
			engine.setParameters(confLayer.getParameters());
			engine.setEnabled(confLayer.isEnabled());
			engine.setSelectable(confLayer.isSelectable());
			engine.setPosition(confLayer.getPosition());
			engine.setRotation(confLayer.getRotation());
			engine.setScale(confLayer.getScale());
			// Only a no-argument constructor is handed to the engine, not an instance. An empty
			// light name falls back to rajawali's DirectionalLight.
			if (confLayer.getLight().trim().length() > 0) {
				Class[] lightParams = {};
				ctor = Class.forName(confLayer.getLight().trim()).getConstructor(lightParams);
				engine.setLightConstructor(ctor);
			} else {
				Class[] lightParams = {};
				ctor = Class.forName("rajawali.lights.DirectionalLight").getConstructor(lightParams);
				engine.setLightConstructor(ctor);
			}

			// The same pattern applies to materials, with rajawali's SimpleMaterial as the
			// default.
			if (confLayer.getMaterial().trim().length() > 0) {
				Class[] materialParams = {};
				ctor = Class.forName(confLayer.getMaterial().trim()).getConstructor(materialParams);
				engine.setMaterialConstructor(ctor);
			} else {
				Class[] materialParams = {};
				ctor = Class.forName("rajawali.materials.SimpleMaterial").getConstructor(materialParams);
				engine.setMaterialConstructor(ctor);
			}

			// An empty obj name explicitly sets a null model.
			if (confLayer.getObj().trim().length() > 0) {
				engine.setObj(new ResourceObj(confLayer.getObj().trim()));
			} else {
				engine.setObj((AbstractObj)null);
			}
			
			Iterator iter = confLayer.getTextures().iterator();
			while (iter.hasNext()) {
				ConfigurationTexture conTexture = (ConfigurationTexture) iter.next();
				Texture texture = new Texture(context,conTexture.getName());
				texture.setPictures(PictureFactory.createPictures(context,conTexture.getBitmaps()));
				// Shaders are set only when vertex shader lines exist. The fragment shaders are
				// then set along with them, even if that list is empty.
				if (conTexture.getVshader().size() > 0) {
					texture.setVertexShaders(conTexture.getVshader());
					texture.setFragmentShaders(conTexture.getFshader());
				}
				engine.addTexture(texture);
			}
			abstractLayer.setGraphicEngine(engine);

			// touch actions are built by reflection from the configured class name
			iter = confLayer.getTouchEvents().iterator();
			while (iter.hasNext()) {
				ConfigurationAction action = (ConfigurationAction) iter.next();
								
				// Touch action classes need a public (Context, Layer, float, float, float, float,
				// String) constructor. The four floats are the action's x and y minimum and
				// maximum. The Float objects passed below are unboxed by reflection to match the
				// float parameters.
				Class[] touchParams = {Context.class,Layer.class,float.class, float.class, float.class, float.class, String.class};
				ctor = Class.forName(action.getEventClassName()).getConstructor(touchParams);
				Action touchAction = (Action)ctor.newInstance(
					   new Object[] {
							context,
							abstractLayer,
							Float.valueOf(action.getXMin()),
							Float.valueOf(action.getXMax()),
							Float.valueOf(action.getYMin()),
							Float.valueOf(action.getYMax()),
							action.getParameter()
						});
				
				abstractLayer.addAction(touchAction);
			}
			
			iter = confLayer.getSensorEvents().iterator();
			while (iter.hasNext()) {
				ConfigurationSensorEvent sensorEvent = (ConfigurationSensorEvent) iter.next();
				
				// Sensor event classes need a public (Layer, String) constructor that receives the
				// layer and the configured parameter string.
				Class[] sensorParams = {Layer.class,String.class};
				ctor = Class.forName(sensorEvent.getEventClassName()).getConstructor(sensorParams);
				SensorEvent se = (SensorEvent)ctor.newInstance(
					   new Object[] {
							abstractLayer,
							sensorEvent.getParameter()
						});
				abstractLayer.addSensorEvent(se);
			}
			
			iter = confLayer.getNotificationEvents().iterator();
			while (iter.hasNext()) {
				ConfigurationNotificationEvent notificationEvent = (ConfigurationNotificationEvent) iter.next();
				
				// Notification event classes need a public constructor taking only the Layer.
				Class[] notificationParams = {Layer.class};
				ctor = Class.forName(notificationEvent.getEventClassName()).getConstructor(notificationParams);
				NotificationEvent ne  = (NotificationEvent)ctor.newInstance(
					   new Object[] {
							abstractLayer
						});
				abstractLayer.addNotificationEvent(ne);
			}
			iter = confLayer.getInteractions().iterator();
			while (iter.hasNext()) {
				ConfigurationInteraction interaction = (ConfigurationInteraction) iter.next();
				// A blank or whitespace-only target makes the interaction act on this layer
				// itself.
				abstractLayer.addInteraction(
						new Interaction(context,
						(interaction.getTarget().trim().length() > 0 ? interaction.getTarget().trim() : abstractLayer.getName()),
						interaction.getName(), interaction.getEvent(), interaction.getAction(),interaction.getParameter(),
						interaction.getDelay()));
			}
			
			// The schedule list is passed through as the configuration's own list.
			abstractLayer.setSchedules(confLayer.getSchedules());

		} catch(Throwable err) {
			err.printStackTrace();
		}
		return abstractLayer;
	}

	public static AbstractLayer createCompositeLayer(	Context context, ConfigurationCompositeLayer confLayer) {
		CompositeLayer compositeLayer = null;
		try {
			// A composite layer is always created enabled, since its configuration has no enable
			// flag.
			compositeLayer = new CompositeLayer(context, confLayer.getName(), confLayer.getClassName(), true);
			for (Iterator iter = confLayer.getIncludes().iterator();iter.hasNext();) {
				String layerName = (String)iter.next();
				IConfigurationLayer linkedLayer = null;
				
				// included layers come from a raw resource when one exists, else from an external json file
				if (context.getResources().getIdentifier(context.getPackageName() + ":raw/" + layerName,
						null, null) !=0) {
					linkedLayer = ConfigurationLayerFactory.parseLayer(context,
							RawHandler.loadJson(context,layerName));
				} else {
					JSONObject obj = RawExternalHandler.loadJson(context, "layer/" + layerName + ".json");
					linkedLayer = ConfigurationLayerFactory.parseLayer(context, obj);
				}
				// Nested composites recurse through this method; everything else is built as a
				// plain layer.
				if (linkedLayer instanceof ConfigurationCompositeLayer) {
					compositeLayer.addLayer(createCompositeLayer(context,(ConfigurationCompositeLayer)linkedLayer));
				} else {
					compositeLayer.addLayer(createLayer(context, (ConfigurationLayer)linkedLayer));
				}
			}
			// Interactions use the same rule as in createLayer: a blank target defaults to the
			// composite's name.
			for (Iterator iter = confLayer.getInteractions().iterator();iter.hasNext();) {
				ConfigurationInteraction interaction = (ConfigurationInteraction) iter.next();
				compositeLayer.addInteraction(
						new Interaction(context,
						(interaction.getTarget().trim().length() > 0? interaction.getTarget().trim() : compositeLayer.getName()),
						interaction.getName(), interaction.getEvent(), interaction.getAction(),interaction.getParameter(),
						interaction.getDelay()));
			}
			
			compositeLayer.setSchedules(confLayer.getSchedules());
		} catch(Throwable err) {
			err.printStackTrace();
		}
		return compositeLayer;	
	}
}
