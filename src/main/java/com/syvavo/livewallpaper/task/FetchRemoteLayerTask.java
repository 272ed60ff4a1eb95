/*
 * Fetches one remote layer and its files into local storage, and recurses into composite layers.
 * run downloads the layer JSON and parses the stored copy. For a plain layer it then fetches the
 * mesh, its mtl, and any bitmap not yet available. For a composite it runs a new task for each
 * included layer that is neither a raw resource nor already stored, synchronously on the same
 * thread. Only the layer JSON must download; the other files are tried and skipped if the server
 * lacks them.
 */
package com.syvavo.livewallpaper.task;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.ConfigurationCompositeLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationLayerFactory;
import com.syvavo.livewallpaper.configuration.ConfigurationTexture;
import com.syvavo.livewallpaper.configuration.IConfigurationLayer;
import com.syvavo.livewallpaper.raw.RawExternalHandler;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one layer a remote scenario includes, <root>/layer/<name>.json, into layer/, then the
 * mesh and bitmaps it names into obj/ and bitmap/, or the layers it includes if it is a composite.
 * A layer that cannot be downloaded fails the task, and so the scenario fetch.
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
		String rootPath = "http://assets.example/static/" + remoteScenarioName;
		try {
			download(rootPath, "layer/", layerName + ".json");
		} catch (IOException e) {
			// The exception is unchecked, so the failure propagates out of run and out of any
			// parent task that called run directly.
			throw new IllegalStateException("Layer " + layerName + " could not be downloaded", e);
		}
		IConfigurationLayer layer = ConfigurationLayerFactory.parseLayer(context,
				RawExternalHandler.loadJson(context, "layer/" + layerName + ".json"));

		if (layer instanceof ConfigurationLayer) {
			ConfigurationLayer confLayer = (ConfigurationLayer) layer;
			if (confLayer.getObj().trim().length() > 0) {
				// The mesh and its mtl
				downloadIfFound(rootPath, "obj/", confLayer.getObj());
				// The mtl name is the mesh name with _obj replaced by _mtl, so a mesh named
				// tree_obj gives tree_mtl.
				downloadIfFound(rootPath, "obj/", confLayer.getObj().replace("_obj", "_mtl"));
			}
			ArrayList<ConfigurationTexture> textures = confLayer.getTextures();
			for (ConfigurationTexture texture : textures) {
				// Any increment other than -1 passes the list and the increment to expandSequence,
				// and the names it returns are the ones checked and fetched.
				ArrayList<String> bitmaps = texture.getIncrement() == -1 ? texture.getBitmaps()
						: texture.expandSequence(texture.getBitmaps(), texture.getIncrement());
				for (String bmp : bitmaps) {
					int resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + bmp, null, null);
					// A name is fetched only when it matches no drawable and no stored .png or
					// .jpg. Both extensions are tried because the name carries none.
					if (resId == 0 && !FileUtils.bitmapExists(context, bmp + ".png") && !FileUtils.bitmapExists(context, bmp + ".jpg")) {
						// The server has one of the two
						downloadIfFound(rootPath, "bitmap/", bmp + ".png");
						downloadIfFound(rootPath, "bitmap/", bmp + ".jpg");
					}
				}
			}
		} else if (layer instanceof ConfigurationCompositeLayer) {
			ArrayList<String> components = ((ConfigurationCompositeLayer) layer).getIncludes();
			for (String comp : components) {
				int resId = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + comp, null, null);
				// A component that is already stored is not fetched again. Because this layer's
				// own file is stored before the loop, a layer that includes itself stops here.
				if (resId == 0 && isPlainFileName(comp) && !FileUtils.layerExists(context, comp + ".json")) {
					new FetchRemoteLayerTask(context, remoteScenarioName, comp).run();
				}
			}
		}
	}

	/**
	 * Copies <root>/<target><name> into the storage directory target.
	 */
	private void download(String rootPath, String target, String name) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(rootPath + "/" + target + name).openConnection();
		try {
			c.setDoInput(true);
			c.connect();
			FileUtils.copyStreamToStorage(context, c.getInputStream(), name, target);
		} finally {
			c.disconnect();
		}
	}

	private void downloadIfFound(String rootPath, String target, String name) {
		if (isPlainFileName(name)) {
			try {
				download(rootPath, target, name);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Accepts only a single non-empty path component, with no separator of either kind and no dot
	 * names, so a name read from the JSON stays inside the target directory.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}
}
