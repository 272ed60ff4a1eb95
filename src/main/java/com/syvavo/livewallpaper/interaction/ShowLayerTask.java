/*
 * Task that enables the layer it runs on, refreshes it, and returns the next_state read by load as
 * the resulting state.
 */
package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.scenario.AbstractLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLayerTask implements Task
{
	private Context context = null;
	private String nextState = null;
	
	public ShowLayerTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException
	{
		this.nextState = jsonTask.getString("next_state");		
	}

	@Override
	public String execute(AbstractLayer layer)
	{
		layer.setEnabled(true);
		layer.refresh();
		return this.nextState;
	}
}
