/*
 * Task that sets the layer's texture, enables and refreshes the layer, and returns next_state as
 * the resulting state.
 */
package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.scenario.AbstractLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchLayerTextureTask implements Task
{
	private Context context = null;
	private String name = null;
	private String texture = null;
	private String nextState = null;
	
	public SwitchLayerTextureTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException
	{
		this.texture = jsonTask.getString("texture");
		// Only texture and next_state are read, and getString throws JSONException when either is
		// absent.
		this.nextState = jsonTask.getString("next_state");
	}

	@Override
	public String execute(AbstractLayer layer)
	{
		layer.getRenderObject().setTexture(texture);
		layer.setEnabled(true);
		layer.refresh();
		
		return this.nextState;
	}
}
