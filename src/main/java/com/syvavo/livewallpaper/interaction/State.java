package com.syvavo.livewallpaper.interaction;

/**
 * The step a layer took: from which state, on which event, to which next state
 */
public class State
{
	public String state;
	public String event;
	public String nextState;
	public String layerName;
	
	public State(String state, String event, String nextState, String layerName)
	{
		this.state = state;
		this.event = event;
		this.nextState = nextState;
		this.layerName = layerName;
	}
}
