/*
 * Task that applies a texture only when the layer's stored state allows it. execute reads the
 * state stored under the layer's name. When that state matches, it swaps the texture, refreshes
 * the layer and returns next_state. Otherwise it changes nothing and returns null.
 */
package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.scenario.AbstractLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleLayerTextureTask implements Task
{
	private Context context = null;
	private String texture = null;
	private String state = null;
	private String nextState = null;
	
	public ScheduleLayerTextureTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException
	{
		this.texture = jsonTask.getString("texture");
		this.state = jsonTask.getString("state");
		this.nextState = jsonTask.getString("next_state");
	}

	@Override
	public String execute(AbstractLayer layer)
	{
		String layerState = HomeAppDB.getState(context, layer.getName());
		
		// A layer with no stored state counts as a match, so its first run applies the texture;
		// otherwise the stored value must equal the configured state, ignoring case.
		if (layerState == null || layerState.equalsIgnoreCase(this.state))
		{
			layer.getRenderObject().setTexture(texture);
			layer.refresh();
			return this.nextState;
		}
		else
		{
			return null;
		}
	}

}
