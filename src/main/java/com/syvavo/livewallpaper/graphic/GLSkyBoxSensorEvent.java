/*
 * Forwards each sensor reading of a layer to that layer's skybox engine as a tilt, and always
 * returns false.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.scenario.Layer;
import com.syvavo.livewallpaper.scenario.SensorEvent;

public class GLSkyBoxSensorEvent extends SensorEvent
{
	private Layer layer;
	
	public GLSkyBoxSensorEvent(Layer layer, String type)
	{
		super(layer);
		this.layer = layer;
	}

	/**
	 * The layer's graphic engine must be a GLSkyBox, or the cast throws ClassCastException; the
	 * key argument and the constructor's type are not used.
	 */
	@Override
	public boolean onSensor(Context context, String key, float pitch,
			float roll, float azimuth, long timeDelta)
	{
		((GLSkyBox) layer.getGraphicEngine()).onTilt(pitch, roll, azimuth, timeDelta);
		return false;
	}
}
