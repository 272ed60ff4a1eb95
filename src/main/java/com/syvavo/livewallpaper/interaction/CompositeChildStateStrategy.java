/*
 * Runs, on a composite layer, the interactions that match an already resolved State. Every
 * interaction whose state, event, next state and layer name equal the State's, ignoring case, is
 * executed against the composite in list order, and its return value is ignored.
 */
package com.syvavo.livewallpaper.interaction;

import com.syvavo.livewallpaper.scenario.CompositeLayer;

import java.util.ArrayList;

import org.json.JSONObject;

public class CompositeChildStateStrategy
{
	private CompositeLayer layer = null;
	private State state = null;
	private JSONObject event = null;
	
	public CompositeChildStateStrategy(CompositeLayer layer, State state, JSONObject event)
	{
		this.layer = layer;
		this.state = state;
		this.event = event;
	}
	
	public void applyInteractions()
	{
		ArrayList<Interaction> interactions = layer.getInteractions();
		
		for (int i = 0; i < interactions.size(); i++)
		{
			Interaction interaction = interactions.get(i);
			
			// All four fields must match; when several interactions match, each one runs.
			if (interaction.getState().equalsIgnoreCase(state.state)
					&& interaction.getEvent().equalsIgnoreCase(state.event)
					&& interaction.getNextState().equalsIgnoreCase(state.nextState)
					&& interaction.getLayerName().equalsIgnoreCase(state.layerName))
			{
				interaction.execute(layer);
			}
		}
	}
}
