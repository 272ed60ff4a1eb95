package com.syvavo.livewallpaper.task;

import android.content.Context;

import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one layer a remote scenario includes, <root>/layer/<name>.json, into layer/.
 */
public class FetchRemoteLayerTask implements Runnable {
	private Context context = null;
	private String remoteScenarioName = null;
	private String layerName = null;

	public FetchRemoteLayerTask(Context context, String remoteScenarioName, String layerName) {
		this.context = context;
		this.remoteScenarioName = remoteScenarioName;
		this.layerName = layerName;
	}

	@Override
	public void run() {
		try {
			URL u = new URL("http://assets.example/static/" + remoteScenarioName + "/layer/" + layerName + ".json");
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setDoInput(true);
			c.connect();
			FileUtils.copyStreamToStorage(context, c.getInputStream(), layerName + ".json", "layer/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
