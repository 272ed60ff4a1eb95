package com.syvavo.livewallpaper.task;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.Configuration;
import com.syvavo.livewallpaper.configuration.ConfigurationCompositeLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationTexture;
import com.syvavo.livewallpaper.configuration.IConfigurationLayer;
import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.utils.FileUtils;
import com.syvavo.livewallpaper.utils.URLLib;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchRemoteScenarioTask implements Runnable {
	private static final String className = FetchRemoteScenarioTask.class.getName();
	private Context context = null;
	private ScenarioController scenarioController = null;
	private String scenarioName = null;
	private long startTime = -1;
	private long interval = -1;
	private boolean executed = false;

	public FetchRemoteScenarioTask(ScenarioController scenarioController) {
		this.context = scenarioController.getContext();
		this.scenarioController = scenarioController;
		setScenarioName(null);
		setStartTime(-1);
		setInterval(-1);
		setExecuted(false);
	}

	public FetchRemoteScenarioTask(ScenarioController scenarioController, long startTime, long interval) {
		this.context = scenarioController.getContext();
		this.scenarioController = scenarioController;
		setScenarioName(null);
		setStartTime(startTime);
		setInterval(interval);
		setExecuted(false);
	}

	public FetchRemoteScenarioTask(ScenarioController scenarioController, String scenarioName, long startTime, long interval) {
		this.context = scenarioController.getContext();
		this.scenarioController = scenarioController;
		setScenarioName(scenarioName);
		setStartTime(startTime);
		setInterval(interval);
		setExecuted(false);
	}

	/* 
	 * Downloads the scenario description and the layers, meshes and bitmaps it depends on.
	 */
	@Override
	public void run() {
		try {
			String rootPath = "http://assets.example/static/"+ scenarioController.getScenario().getName().toLowerCase();
			String remoteScenarioName = scenarioController.getScenario().getName().toLowerCase();
			
			// Fetch the scenario only if this app version supports it.
			// If no valid json comes back then fall back to the next wallpaper episode.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

			String json = null;
			if (scenarioController.getScenario().getMinVersionCode() <= versionCode) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("scenario", scenarioController.getScenario().getName());
				parameters.put("episode", Integer.toString(HomeAppDB.getLastEpisode(context)));
				try {
					json = URLLib.client.fetch("http://assets.example/scenario", parameters);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			int selectedEpisode = -1;
			if (json == null || json.equalsIgnoreCase("invalid_scenario")) {
				int episodeId = HomeAppDB.getLastEpisode(context);
				if (episodeId == -1) {
					// No episode stored yet
					episodeId = 2;
				} else {
					// Increase to next
					episodeId += 1;
				}
				selectedEpisode = episodeId;

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("scenario", "scenario_wallpaper");
				parameters.put("episode", Integer.toString(episodeId));
				json = URLLib.client.fetch("http://assets.example/scenario", parameters);
			}

			JSONObject jobj = new JSONObject(json);
			Configuration config = new Configuration(context, jobj);
			// Write the scenario to disk
			FileUtils.writeFile(context, "scenario/scenario_wallpaper.json", json.getBytes());
			
			// Plugins
			JSONArray includes = jobj.getJSONArray("include");
			
			for (int i = 0; i < includes.length(); i++) {
				String include = includes.getString(i);
				int resId = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + include, null, null);
				if (resId == 0) {
					// No raw resource. Check if it has already been downloaded or if it still resides in cache
					if (isPlainFileName(include) && !FileUtils.layerExists(context, include + ".json")) {
						new FetchRemoteLayerTask(context, remoteScenarioName, include).run();
					}
				}
			}
			

			// Layers
			ArrayList<IConfigurationLayer> layers = config.getLayers();

			// Loop over all layers
			for (IConfigurationLayer layer : layers) {
				if (layer instanceof ConfigurationLayer) {
					ConfigurationLayer confLayer = (ConfigurationLayer) layer;
					
					// Check if the layer has a defined obj/ Mesh
					if (confLayer.getObj().trim().length() > 0) {
						// Download the mesh
						downloadObj(rootPath, confLayer.getObj());
						
						// Download the mtl instead of depending on the mesh to include it.
						downloadMtl(rootPath, confLayer.getObj());
					}

					// Loop over all textures in the layer
					ArrayList<ConfigurationTexture> textures = confLayer.getTextures();
					for (ConfigurationTexture texture : textures) {
						// If the texture does not have a increment value then there are only static bitmaps
						// Loop over all the static textures and download them
						if (texture.getIncrement() == -1) {
							ArrayList<String> bitmaps = texture.getBitmaps();
							for (String bmp : bitmaps) {
								int resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + bmp, null, null);
								if (resId == 0 && !FileUtils.bitmapExists(context, bmp + ".png") && !FileUtils.bitmapExists(context, bmp + ".jpg")) {
									// The resource is apparently neither in raw or in cache
									// Download it and save it in the cache dir
									downloadBitmap(rootPath, bmp + ".png");
									downloadBitmap(rootPath, bmp + ".jpg");
								}
							}
						} else {
							// The texture is an animated texture. Expand it to string sequence and continue ranging over it.
							ArrayList<String> expanded = texture.expandSequence(texture.getBitmaps(), texture.getIncrement());

							for (String bmp : expanded) {
								int id = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + bmp, null, null);
								if (id == 0 && !FileUtils.bitmapExists(context, bmp + ".png") && !FileUtils.bitmapExists(context, bmp + ".jpg")) {
									// The resource is apparently neither in raw or cache
									// Download it and store in cache
									downloadBitmap(rootPath, bmp + ".png");
									downloadBitmap(rootPath, bmp + ".jpg");
								}
							}
						}
					}
				} else {
					ArrayList<String> components = ((ConfigurationCompositeLayer) layer).getIncludes();
					for (String comp : components) {
						int resId = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + comp, null, null);
						if (resId == 0) {
							// No raw resource. Check if it has already been downloaded
							if (isPlainFileName(comp) && !FileUtils.layerExists(context, comp + ".json")) {
								new FetchRemoteLayerTask(context, remoteScenarioName, comp).run();
							}
						}
					}
				}
			}
			
			// Everything went well, store the episode
			if (selectedEpisode != -1) {
				HomeAppDB db = new HomeAppDB(context);
				db.open();
				db.saveEpisode(selectedEpisode);
				db.close();
			}
			setExecuted(true);
			scenarioController.notifySceneDestroyed();
		} catch (IOException e) {
			setExecuted(true);
			
			// Reset and retry
			FileUtils.resetCache(context);
			scenarioController.consumeRefreshRequest();
			
			e.printStackTrace();
		} catch (Throwable t) {
			setExecuted(true);
			
			// Reset and retry
			FileUtils.resetCache(context);
			scenarioController.consumeRefreshRequest();
			
			t.printStackTrace();
		}
	}

	private void downloadBitmap(String rootPath, String bmp) {
		if (!isPlainFileName(bmp)) {
			return;
		}
		try {
			URL u = new URL(rootPath + "/bitmap/" + bmp);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			try {
				c.setDoInput(true);
				c.connect();
				FileUtils.copyStreamToStorage(context, c.getInputStream(), bmp, "bitmap/");
			} finally {
				c.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
	}

	private void downloadObj(String rootPath, String obj) {
		if (!isPlainFileName(obj)) {
			return;
		}
		try {
			URL u = new URL(rootPath + "/obj/" + obj);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			try {
				c.setDoInput(true);
				c.connect();
				FileUtils.copyStreamToStorage(context, c.getInputStream(), obj, "obj/");
			} finally {
				c.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void downloadMtl(String rootPath, String objName) {
		try {
			String mtlName = objName.replace("_obj", "_mtl");
			if (!isPlainFileName(mtlName)) {
				return;
			}
			URL u = new URL(rootPath + "/obj/" + mtlName);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			try {
				c.setDoInput(true);
				c.connect();
				FileUtils.copyStreamToStorage(context, c.getInputStream(), mtlName, "obj/");
			} finally {
				c.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public boolean isDue() {
		boolean validSchedule = false;
		if (startTime != -1 && interval != -1) {
			validSchedule = (Calendar.getInstance().getTimeInMillis() > (startTime + interval)) ? true : false;
		}
		if (!validSchedule || executed) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(FetchRemoteScenarioTask.class.getSimpleName()).append(" ");
		sb.append("Executed").append(" ").append(Boolean.toString(executed)).append(" ");
		if (startTime != -1 && interval != -1) {
			sb.append("when").append(" ").append(new Date(startTime + interval).toString());
		}
		return sb.toString();
	}
}
