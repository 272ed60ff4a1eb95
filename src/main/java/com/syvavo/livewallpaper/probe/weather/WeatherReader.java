/*
 * Fetches a city's current weather condition over HTTP and caches the last answer per city in a
 * map shared by all readers. On the main thread, and after any failure, read skips or abandons the
 * network and returns the cached value instead. Callers therefore get null until a background read
 * for that city has once completed.
 */
package com.syvavo.livewallpaper.probe.weather;

import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the weather service for the current weather of a city. read() never throws, and never goes
 * to the network on the main thread: there it answers the last weather read for the city, or null.
 */
public class WeatherReader {

	private static final String TAG = WeatherReader.class.getName();
	private static final String SERVICE_URL = "http://weather.example/conditions?city=";
	private static final int TIMEOUT_MS = 10000;

	/**
	 * Last weather read per city, lower case.
	 */
	private static final HashMap<String, WeatherModel> lastRead = new HashMap<String, WeatherModel>();

	private final String city;

	private WeatherReader(String city) {
		this.city = city;
	}

	public static WeatherReader forCity(String city) {
		return new WeatherReader(city);
	}

	public WeatherModel read() {
		if (city == null)
			return null;
		// Keys are lower case, so readers for "Paris" and "paris" share one cache entry.
		final String key = city.toLowerCase();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			synchronized (lastRead) {
				return lastRead.get(key);
			}
		}
		try {
			final WeatherModel weather = fetch();
			synchronized (lastRead) {
				lastRead.put(key, weather);
			}
			return weather;
		} catch (Throwable e) {
			Log.d(TAG, "No weather for " + city + ": " + e);
			synchronized (lastRead) {
				return lastRead.get(key);
			}
		}
	}

	private WeatherModel fetch() throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE_URL
				+ URLEncoder.encode(city, "UTF-8")).openConnection();
		// Connecting and reading each give up after 10 seconds.
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			// Copies until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			final JSONObject answer = new JSONObject(new String(out.toByteArray(), "UTF-8"));
			// A missing condition key gives a model whose condition is null, and that model is
			// still cached.
			return new WeatherModel(answer.optString("condition", null));
		} finally {
			connection.disconnect();
		}
	}
}
