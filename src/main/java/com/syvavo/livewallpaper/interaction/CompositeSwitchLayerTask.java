/*
 * Task that works only on a composite layer. It enables and refreshes the child named by
 * next_layer and can delete the state stored under the current_layer name. load must run before
 * execute, because execute reads the fields that load fills.
 */
package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.CompositeLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CompositeSwitchLayerTask implements Task
{
	private Context context = null;
	private String currentLayer = null;
	private String nextLayer = null;
	private boolean delete = false;
	
	public CompositeSwitchLayerTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException
	{
		this.currentLayer = jsonTask.getString("current_layer");
		this.nextLayer = jsonTask.getString("next_layer");
		// Both layer names are required, and getString throws JSONException when either is absent;
		// delete defaults to false.
		this.delete = jsonTask.optBoolean("delete", false);
	}

	@Override
	public String execute(AbstractLayer layer)
	{
		// If the layer is a composite, then this task is allowed
		if (layer instanceof CompositeLayer)
		{
			CompositeLayer compositeLayer = (CompositeLayer)layer;
			
			AbstractLayer nextLayerObj = compositeLayer.getLayer(nextLayer);
			
			if (nextLayerObj != null)
			{
				nextLayerObj.setEnabled(true);
				nextLayerObj.refresh();
			}
			
			// The deletion does not depend on the child lookup, so it still happens when
			// next_layer names no child.
			if (delete)
				HomeAppDB.deleteState(context, currentLayer);
		}
		
		return null;
	}
}
