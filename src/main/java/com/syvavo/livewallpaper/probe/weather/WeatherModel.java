package com.syvavo.livewallpaper.probe.weather;

/**
 * The current weather of a city, as the weather service gives it.
 */
public class WeatherModel {

	private final String condition;

	public WeatherModel(String condition) {
		this.condition = condition;
	}

	/**
	 * Sunny, Rain, Overcast, Mostly Cloudy, Partly Cloudy, Cloudy, Snow, Icy, Storm, Thunderstorm
	 * or Mist.
	 */
	public String getCondition() {
		return condition;
	}
}
