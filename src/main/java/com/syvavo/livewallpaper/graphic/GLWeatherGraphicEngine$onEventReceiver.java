package com.syvavo.livewallpaper.graphic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that reloads the weather engine's city when preferences change.
 */
public class GLWeatherGraphicEngine$onEventReceiver extends BroadcastReceiver
{
	
	final GLWeatherGraphicEngine engine;	
	
	public GLWeatherGraphicEngine$onEventReceiver(GLWeatherGraphicEngine engine)
	{
		this.engine = engine;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equalsIgnoreCase("com.syvavo.event.preferences"))
		{
			// Weather updates are unregistered around the city change and registered again once
			// the new weather is loaded.
			this.engine.unregisterWeatherUpdates();
			this.engine.onPreferencesChanged();
			this.engine.registerWeatherUpdates();
		}
	}
}
