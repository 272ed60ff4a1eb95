package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.scenario.AbstractLayer;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One transition of a layer's state machine: in state, on event, run the Task named by action
 * (configured with parameter), then go to the next state (parameter "next_state", or the same
 * state when not given). The layer name is the layer the transition is meant for.
 */
public class Interaction
{
	private String layerName = null;
	private String state = null;
	private String event = null;
	private String nextState = null;
	private long delay = 0;
	private Task task = null;
	
	public Interaction(Context context, String layerName, String state, String event, String action,
			JSONObject parameter, long delay) throws JSONException
	{
		this.layerName = layerName;
		this.state = state;
		this.event = event;
		this.nextState = parameter.optString("next_state", state);
		this.delay = delay;
		
		// The task class needs a public constructor taking a Context; any failure is rethrown
		// as JSONException.
		try
		{
			Constructor<?> cons = Class.forName(action).getConstructor(Context.class);
			task = (Task) cons.newInstance(context);
			task.load(parameter);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new JSONException(e.getMessage());
		}
	}
	
	public String getLayerName()
	{
		return layerName;
	}
	
	public String getState()
	{
		return state;
	}
	
	public String getEvent()
	{
		return event;
	}
	
	public String getNextState()
	{
		return nextState;
	}
	
	/**
	 * Runs the task on the layer and returns the state it chose (null when it chose none).
	 */
	public String execute(AbstractLayer layer)
	{
		return task.execute(layer);
	}
}
