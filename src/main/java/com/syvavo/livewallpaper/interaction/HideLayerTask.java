/*
 * Task that disables the layer it runs on, refreshes it, and returns the next_state read by load
 * as the resulting state.
 */
package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.scenario.AbstractLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HideLayerTask implements Task
{
	private Context context = null;
	private String nextState = null;
	
	public HideLayerTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException
	{
		// Required: getString throws JSONException when next_state is absent.
		this.nextState = jsonTask.getString("next_state");		
	}

	@Override
	public String execute(AbstractLayer layer)
	{		
		layer.setEnabled(false);
		layer.refresh();
		return this.nextState;
	}
}
