/*
 * Task that, on a composite layer, enables and refreshes the child named next_layer and stores
 * next_layer_state as that child's state in HomeAppDB. It leaves non-composite layers alone, and
 * execute returns null in every case.
 */
package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.CompositeLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchLayerTask implements Task
{
	private Context context = null;
	private String nextLayer = null;
	private String nextLayerState = null;
	
	public SwitchLayerTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException
	{
		this.nextLayer = jsonTask.getString("next_layer");
		this.nextLayerState = jsonTask.getString("next_layer_state");
	}

	@Override
	public String execute(AbstractLayer layer)
	{
		// If the layer is a composite, then this task is allowed
		if (layer instanceof CompositeLayer)
		{
			CompositeLayer compositeLayer = (CompositeLayer)layer;
			
			AbstractLayer nextLayerObj = compositeLayer.getLayer(nextLayer);
			
			// The state is written only when the child exists, so an unknown name changes neither
			// the layers nor the database.
			if (nextLayerObj != null)
			{
				nextLayerObj.setEnabled(true);
				nextLayerObj.refresh();
				
				HomeAppDB.setState(this.context, this.nextLayer, this.nextLayerState);
			}
		}
		
		return null;
	}
}
