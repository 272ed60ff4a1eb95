package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.Configuration;
import com.syvavo.livewallpaper.configuration.ConfigurationLayerFactory;
import com.syvavo.livewallpaper.configuration.IConfigurationLayer;
import com.syvavo.livewallpaper.raw.RawExternalHandler;
import com.syvavo.livewallpaper.raw.RawHandler;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all building of scenarios from JSON configuration
 * 
 */
public class ScenarioBuilder {
    /**
     * Eagerly created single instance; the field is public and not final.
     */
    public static ScenarioBuilder instance = new ScenarioBuilder();

	private ScenarioBuilder() {
	}

	/**
	 * Builds the layers of the scenario from the configuration
	 * 
	 * @param context
	 * @param configuration
	 * @param scenario
	 * @param externalFilename
	 */
	private void attachLayers(Context context, Configuration configuration, Scenario scenario, String externalFilename)
			throws ScenarioBuildException {
		// Any failure building one layer aborts the whole attach, so the scenario's layers are
		// left untouched.
		try {
			// Retrieve layers
			ArrayList layers = configuration.getLayers();
			ArrayList<AbstractLayer> scenarioLayers = new ArrayList<AbstractLayer>(layers.size());

			// Build a layer for each configured layer
			for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
				IConfigurationLayer layer = (IConfigurationLayer) iterator.next();

				AbstractLayer scenarioLayer = ConfigurationLayerFactory.createAbstractLayer(context, layer);

				// Add all the layers to the scenario
				scenarioLayers.add(scenarioLayer);
			}
			// Add layers
			scenario.setLayers(scenarioLayers);

		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is kept; the original exception is not attached as a cause.
			throw new ScenarioBuildException(e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			throw new ScenarioBuildException(t.getMessage());
		}
	}

	/**
	 * Builds the scenario from a raw resource
	 * 
	 * @param context
	 * @param scenarioFileName
	 * @throws ScenarioBuildException
	 */
	public Scenario build(Context context, String scenarioFileName) throws ScenarioBuildException {
		try {
			// Retrieve configuration
			JSONObject jsonData = RawHandler.loadJson(context, scenarioFileName);
			Configuration configuration = new Configuration(context, jsonData);

			// Create scenario without layers
			Scenario scenario = new Scenario(context, configuration.getName(), configuration.getMode(), configuration.getWeight(), configuration.getDuration());
			scenario.setTitle(configuration.getInfo().getTitle());
			scenario.setDescription(configuration.getInfo().getDescription());
			// The mode from the info section replaces the mode passed to the constructor.
			scenario.setMode(configuration.getInfo().getMode());
			scenario.setServices(configuration.getServices());
			scenario.setCamera(configuration.getCamera());
			scenario.setSchedules(configuration.getSchedules());
			scenario.setMinVersionCode(configuration.getVersionCode());

			// Must run before attachLayers, which builds layers from configuration.getLayers();
			// included layers end up after the configured ones and so receive events first.
			includeLayers(context, configuration, jsonData);

			attachLayers(context, configuration, scenario, null);

			return scenario;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		}
	}

	public void includeLayers(Context context, Configuration configuration, JSONObject jsonData) throws ScenarioBuildException {
		JSONArray includes;
		try {
			includes = jsonData.optJSONArray("include");
			if (null != includes) {
				for (int i = 0; null != includes && i < includes.length(); i++) {
					String include = includes.getString(i);
					// Check if this file is a raw resource, otherwise load it from external storage
					int identifier = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + include, null, null);
					JSONObject jsonLayerData = null;
					if (identifier != 0) {

						jsonLayerData = RawHandler.loadJson(context, include);
					} else {
						jsonLayerData = RawExternalHandler.loadJson(context, "layer/" + include + ".json");
					}
					IConfigurationLayer conLayer = ConfigurationLayerFactory.parseLayer(context, jsonLayerData);
					configuration.getLayers().add(conLayer);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		}
	}

	/**
	 * Builds the scenario from an external file
	 * 
	 * @param context
	 * @param externalFileName
	 * @throws ScenarioBuildException
	 */
	public Scenario buildExternal(Context context, String externalFileName) throws ScenarioBuildException {
		try {
			// Retrieve configuration
			JSONObject jsonData = RawExternalHandler.loadJson(context, externalFileName);
			Configuration configuration = new Configuration(context, jsonData);

			// Create scenario without layers
			Scenario scenario = new Scenario(context, configuration.getName(), configuration.getMode(), configuration.getWeight(), configuration.getDuration());
			scenario.setTitle(configuration.getInfo().getTitle());
			scenario.setDescription(configuration.getInfo().getDescription());
			scenario.setMode(configuration.getInfo().getMode());
			scenario.setServices(configuration.getServices());
			scenario.setCamera(configuration.getCamera());
			scenario.setSchedules(configuration.getSchedules());
			scenario.setMinVersionCode(configuration.getVersionCode());

			includeLayers(context, configuration, jsonData);

			attachLayers(context, configuration, scenario, externalFileName);

			return scenario;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		}
	}

	/**
	 * Builds the scenario from multiple locations
	 * 
	 * @param context
	 * @param scenario
	 */
	public Scenario buildScenario(Context context, String scenario) {
		try {
			// An external scenario/<name>.json takes precedence over the raw resource of the same
			// name.
			if (FileUtils.fileExists(context, "scenario/" + scenario + ".json")) {
				return buildExternal(context, "scenario/" + scenario + ".json");
			} else {
				return build(context, scenario);
			}
		} catch (Throwable e) {
			e.printStackTrace();

			// In case of any problem try to load the raw content
			try {
				// Any failure falls back to the raw resource; when the raw build already failed,
				// it is simply tried once more.
				Scenario scen = build(context, scenario);
				// If we could handle problem, let's delete the external file
				FileUtils.deleteScenarioFile(context);
				return scen;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// Null when both attempts fail, so callers must check.
		return null;
	}

	/**
	 * Build a new layer, and add it to the given scenario
	 * 
	 * @param context
	 * @param parent
	 * @param definition
	 * @throws ScenarioBuildException
	 */
	public static AbstractLayer createLayer(Context context, Scenario parent, JSONObject definition) throws ScenarioBuildException {
		// The new layer is appended to the parent and becomes the first one offered dispatched
		// events.
		try {

			IConfigurationLayer conLayer = ConfigurationLayerFactory.parseLayer(context, definition);

			AbstractLayer scenarioLayer = ConfigurationLayerFactory.createAbstractLayer(context, conLayer);

			// Add new layer to given parent
			parent.addLayer(scenarioLayer);
			return scenarioLayer;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			throw new ScenarioBuildException(t.getMessage());
		}
	}

}
