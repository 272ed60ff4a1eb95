package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.CompositeLayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inside a composite, turns one named child off and another on when the stored state of the first
 * child allows it.
 */
public class SwitchConditionLayerTask implements Task
{
	private Context context = null;
	private String layer = null;
	private String nextState = null;
	private String state = null;
	private String nextLayer = null;
	
	public SwitchConditionLayerTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void load(JSONObject jsonTask) throws JSONException
	{
		// All four keys are required; load throws JSONException if any is missing.
		this.layer = jsonTask.getString("layer");
		this.nextState = jsonTask.getString("next_state");
		this.state = jsonTask.getString("state");
		this.nextLayer = jsonTask.getString("next_layer");
	}

	@Override
	public String execute(AbstractLayer layer)
	{
		// If the layer is a composite, then this task is allowed
		if (layer instanceof CompositeLayer)
		{			
			String tmpState = HomeAppDB.getState(this.context, this.layer);
			
			// && binds tighter than ||. The test is true when nothing is stored and the configured
			// state is "initial", or when the stored state equals "state", ignoring case.
			if (tmpState == null && this.state.equalsIgnoreCase("initial")
					|| (tmpState != null && tmpState.equalsIgnoreCase(this.state)))
			{
				// Disable the current layer
				CompositeLayer compositeLayer = (CompositeLayer)layer;
				AbstractLayer tmpLayer = compositeLayer.getLayer(this.layer);
				
				if (tmpLayer != null)
				{
					tmpLayer.setEnabled(false);
					tmpLayer.refresh();
				}
				
				// Lets enable the next layer and also store what layer is active
				tmpLayer  = compositeLayer.getLayer(this.nextLayer);
				if (tmpLayer != null)
				{
					tmpLayer.setEnabled(true);
					tmpLayer.refresh();
					
					// The new state is stored only when the next child exists. A missing next
					// child leaves the stored state unchanged even though the current child was
					// already disabled.
					HomeAppDB.setState(this.context, this.layer, this.nextState);
				}
			}
		}
		
		return null;
	}
}
