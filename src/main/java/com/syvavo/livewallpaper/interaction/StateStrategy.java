/*
 * Selects and runs a layer's interactions for an incoming event, based on the state that HomeAppDB
 * stores under the layer's name. resolveState opens the database and queries that state. It
 * executes each interaction whose state matches the stored one, or "initial" when no row exists,
 * and whose event equals the event's "event" field, ignoring case. Each result is saved, and the
 * last match is returned as a State.
 */
package com.syvavo.livewallpaper.interaction;

import android.database.Cursor;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.db.StateCursorHelper;
import com.syvavo.livewallpaper.scenario.AbstractLayer;

import java.util.ArrayList;

import org.json.JSONObject;

public class StateStrategy
{
	private HomeAppDB db = null;
	private AbstractLayer layer = null;
	private JSONObject event = null;
	
	public StateStrategy(AbstractLayer layer, JSONObject event)
	{
		this.layer = layer;
		this.event = event;
	}
	
	public State resolveState()
	{
		State state = null;
		Cursor c = null;
		
		try 
		{
			db = new HomeAppDB(layer.getContext());
			db.open();
		
			ArrayList<Interaction> interactions = layer.getInteractions();
			c = db.queryState(layer.getName());
			
			// With no stored row, only interactions whose state is "initial" are considered.
			if (c.getCount() == 0) // This is the first time the model is running so lets set the initial state based on the initial event
			{
				for (int i = 0; i < interactions.size(); i++)
				{
					Interaction interaction = interactions.get(i);
					
					if (interaction.getState().equalsIgnoreCase("initial") 
							&& this.event.optString("event", "").equalsIgnoreCase(interaction.getEvent()))
					{
						// A non-null result from execute overrides the interaction's configured
						// next state.
						String nextState = interaction.execute(layer);
						if (nextState == null)
							nextState = interaction.getNextState();
						
						db.saveState(layer.getName(), nextState);
						
						// With several matches, each one executes and saves in turn, so the last
						// match decides both the stored state and the returned State.
						state = new State(interaction.getState(), interaction.getEvent(), nextState, layer.getName());
						
					}
				}
			}
			else // This is a subsequent run, so lets use the current state from the database in order to trigger the right interactions
			{
				c.moveToFirst();
				
				StateCursorHelper stateHelper = new StateCursorHelper(c);
				
				for (int i = 0; i < interactions.size(); i++)
				{
					Interaction interaction = interactions.get(i);

					if (interaction.getState().equalsIgnoreCase(stateHelper.getState())
							&& this.event.optString("event", "").equalsIgnoreCase(interaction.getEvent()))
					{
						String nextState = interaction.execute(layer);
						if (nextState == null)
							nextState = interaction.getNextState();
			
						db.saveState(layer.getName(), nextState);
						
						state = new State(interaction.getState(), interaction.getEvent(), nextState, layer.getName());
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Errors are only printed; the caller gets the last State built before the failure, or
			// null.
			ex.printStackTrace();
		}
		finally
		{
			// c stays null when opening or querying fails, hence the check.
			if (c != null)
				c.close();
			db.close();	
		}
		
		return state;
	}
}
