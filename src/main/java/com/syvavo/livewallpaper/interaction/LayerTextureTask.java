/*
 * Task that sets the layer's render-object texture to the configured name, enables or disables the
 * layer as configured, and refreshes it; execute returns null.
 */
package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.scenario.AbstractLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerTextureTask implements Task 
{
	private Context context = null;
	private String texture = null;
	private boolean enable = false;
	private String nextState = null;
	
	public LayerTextureTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException 
	{
		this.texture = jsonTask.getString("texture");
		// enable defaults to true, so a task without the key shows the layer; texture and
		// next_state are required.
		this.enable = jsonTask.optBoolean("enable", true);
		this.nextState = jsonTask.getString("next_state");
	}

	@Override
	public String execute(AbstractLayer layer) 
	{
		layer.getRenderObject().setTexture(texture);
		layer.setEnabled(enable);
		layer.refresh();
		return null;
	}
}
