/*
 * Shows a plane whose picture follows the current weather for a city stored in shared preferences.
 * A timer, a preferences broadcast and activate each lead to loadWeather, which reads the weather
 * for the city and maps its condition text to a short key. The key is held in a static field
 * shared by all instances, guarded by a lock. When the key changes, the engine's texture is
 * switched through setTexture and the engine is marked dirty, so the next update on the drawing
 * side refreshes the plane's bitmaps. createPlane applies the cached key before sizing the plane,
 * so a rebuilt plane starts with the last known weather.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.probe.weather.WeatherModel;
import com.syvavo.livewallpaper.probe.weather.WeatherReader;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import java.util.Timer;

import android.support.v4.content.LocalBroadcastManager;

public class GLWeatherGraphicEngine extends GLPlaneGraphicEngine
{
	/**
	 * Last result of WeatherReader, possibly null.
	 */
	protected WeatherModel weather = null;
	protected BroadcastReceiver receiver = null;
	protected String defaultCity = "New York";
	protected String city = null;
	
	/**
	 * Shared by every instance and null until the first weather read.
	 */
	protected static String cachedCondition = null;
	protected static final Object lock = new Object();
	/**
	 * Thirty minutes, passed to the timer as 1,800,000 ms.
	 */
	protected int updatePeriodSeconds = 30 * 60;

	public GLWeatherGraphicEngine(Context context, String type)
	{
		super(context, type);		
		
		/*
		 * Get current city
		 */
		SharedPreferences preferences = getContext().getSharedPreferences("livegarden_settings", Context.MODE_PRIVATE);
		// Read once here and read again on each preferences change.
		city = preferences.getString("city", defaultCity);
	}

	@Override
	public void initialize(Context context, GLGenericRenderer renderer)
	{
		// The parent setup runs before the receiver and timer are registered.
		super.initialize(context, renderer);
		
		/*
		 * Register for preferences changed...
		 */
		receiver = new onEventReceiver(this);
		// Listens for local broadcasts with this action until dispose unregisters the receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.syvavo.event.preferences"));
		
		/*
		 * Register for weather updates
		 */
		registerWeatherUpdates();
	}
	
	@Override
	protected void createPlane(float width, float height, int scalingType, float scaling)
	{
		if(getBitmapSet() == null) selectBitmapSet(0);
		
		AbstractBitmap template = null;
		// A cached key is applied through loadCondition before entry 0 is taken, so entry 0 is
		// read after the texture switch.
		if(GLWeatherGraphicEngine.cachedCondition == null) {
			template = getBitmapSet().getBitmap(0);
		}
		else {
			loadCondition(GLWeatherGraphicEngine.cachedCondition);
			template = getBitmapSet().getBitmap(0);
		}

		SceneDimensions dimensions = new SceneDimensions(getContext(), 60.0F, getPositionZ(), scaling);
		float w = dimensions.percentToWidth(width);
		float h = dimensions.percentToHeight(height);
		
		// With scalingType 1 the texture is repeated across the width, for example a 1000 wide
		// plane and a 256 wide bitmap give ceil(3.9) = 4; any other type gives 1.
		int wga = (scalingType == 1)?(int)Math.ceil(w/template.getBitmap(getContext()).getWidth()):1;
		simplePlane = new SimplePlane((int) w, (int) h, 1, wga, 1);
		// X and Y come from scene percentages scaled to the scene, while Z is used as given.
		simplePlane.setX(dimensions.percentToWidthScaled(getPositionX()));
		simplePlane.setY(dimensions.percentToHeightScaled(getPositionY()));
		simplePlane.setZ(getPositionZ());
	}	
	
	@Override
	public void dispose(Context context, GLGenericRenderer renderer)
	{
		super.dispose(context, renderer);
		
		/*
		 * Unregister for preferences changed...
		 */
		if(receiver != null)
		{
			// Setting the field to null makes a second dispose skip this step.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public State update(Context context, GLGenericRenderer renderer, float timeDelta)
	{
		// When dirty, an existing plane gets its bitmaps refreshed, or is removed from the scene
		// if there is no bitmap set; without a plane, initialize builds one and registers the
		// receiver and timer again.
		if(isDirty())
		{
			if(simplePlane != null)
			{
				if(getBitmapSet() != null) loadWeatherBitmaps(context, renderer);
				else renderer.removeChild(simplePlane);
			}
			else
			{
				initialize(context, renderer);
			}
			
			setDirty(false);
		}
		
		return null;
	}

	public void loadCondition(String condition)
	{
		setTexture(condition);
	}
	
	public void loadWeatherBitmaps(Context context, GLGenericRenderer renderer)
	{
		refreshTexture(context, renderer);
	}
	
	//---------------------------------------------
	// Event/Intent handling...
	//---------------------------------------------
	
	/**
	 * The weather is read at once, on the timer's thread, then every updatePeriodSeconds.
	 */
	public void registerWeatherUpdates()
	{
		// stopTimer runs before the timer field is replaced by a new one.
		stopTimer();
		timer = new Timer("GraphicEngineTimer");
		timer.schedule(new GraphicEngineTimerTask(this), 0, updatePeriodSeconds * 1000L);
	}
	
	public void unregisterWeatherUpdates()
	{
		stopTimer();
	}
	
	@Override
	public void activate()
	{
		// Reloads the weather right away on the calling thread.
		onPreferencesChanged();
	}
	
	
	@Override
	public void onPreferencesChanged()
	{
		/*
		 * Get current city 
		 */
		SharedPreferences preferences = getContext().getSharedPreferences("livegarden_settings", Context.MODE_PRIVATE);
		String tempCity = preferences.getString("city", defaultCity);
		city = tempCity;
		
		loadWeather(city);
	}
	
	//---------------------------------------------
	// Weather...
	//---------------------------------------------
	
	private void loadWeather(String city) 
	{
    	// The read may return null, and updateCondition then falls back to "sun".
    	weather = WeatherReader.forCity(city).read();
    	updateCondition();
	}
	
	private void updateCondition()
	{
		// The lock orders updates from the timer thread and from callers on other threads.
		synchronized (lock)
		{
			// Defaults to "sun" when the weather or its condition is null or matches none of the
			// names below. The match ignores case, so "partly cloudy" gives "partly_cloudy" and
			// "Icy" gives "ice".
			String condition = "sun";
	    	if(weather!=null) {
	    		String cond = weather.getCondition();
	    		if(cond != null) {
	    			if(cond.equalsIgnoreCase("Sunny")) {
	    				condition = "sun";
	    			}
	    			else if(cond.equalsIgnoreCase("Rain")) {
	    				condition = "rain";
	    			}
	    			else if(cond.equalsIgnoreCase("Overcast")) {
	    				condition = "overcast";
	    			}
	    			else if(cond.equalsIgnoreCase("Mostly Cloudy")) {
	    				condition = "mostly_cloudy";
	    			}
	    			else if(cond.equalsIgnoreCase("Partly Cloudy")) {
	    				condition = "partly_cloudy";
	    			}
	    			else if(cond.equalsIgnoreCase("Cloudy")) {
	    				condition = "cloudy";
	    			}
	    			else if(cond.equalsIgnoreCase("Snow")) {
	    				condition = "snow";
	    			}
	    			else if(cond.equalsIgnoreCase("Icy")) {
	    				condition = "ice";
	    			}
	    			else if(cond.equalsIgnoreCase("Storm")) {
	    				condition = "storm";
	    			}
	    			else if(cond.equalsIgnoreCase("Thunderstorm")) {
	    				condition = "thunderstorm";
	    			}
	    			else if(cond.equalsIgnoreCase("Mist")) {
	    				condition = "mist";
	    			}
	    		}
	    	}
	    	
	    	// equalsIgnoreCase returns false for null, so the first read always stores a key and
	    	// sets the dirty flag; an unchanged key does neither.
	    	if(!condition.equalsIgnoreCase(GLWeatherGraphicEngine.cachedCondition))
	    	{
	    		GLWeatherGraphicEngine.cachedCondition = condition;
	    		loadCondition(GLWeatherGraphicEngine.cachedCondition);
	    		
				setDirty(true);
	    	}
		}
	}

	/**
	 * Keeps a strong reference to its engine for as long as it is registered.
	 */
	public static class onEventReceiver extends BroadcastReceiver
	{
		
		final GLWeatherGraphicEngine engine;	
		
		public onEventReceiver(GLWeatherGraphicEngine engine)
		{
			this.engine = engine;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equalsIgnoreCase("com.syvavo.event.preferences"))
			{
				// The timer is stopped, the weather reloaded at once, and a new timer started with
				// a fresh period.
				this.engine.unregisterWeatherUpdates();
				this.engine.onPreferencesChanged();
				this.engine.registerWeatherUpdates();
			}
		}
	}
}
