/*
 * Parses one layer described as a JSON string, stores that JSON under layer/, then downloads the
 * layer's mesh, material file and any bitmaps that are neither packaged drawables nor already
 * stored, all from one fixed remote static root. run does the whole job synchronously on the
 * calling thread. Each download helper opens one HTTP connection and streams the body into app
 * storage through FileUtils. Every name is passed through isPlainFileName before it becomes a
 * storage path. Errors are printed rather than thrown, and run does not set executed.
 */
package com.syvavo.livewallpaper.task;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.ConfigurationLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationTexture;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class NfcTransferLayerTask implements Runnable {
	private static final String className = NfcTransferLayerTask.class.getName();
	private Context context = null;
	private String layerJson = null;
	private boolean executed = false;

	public NfcTransferLayerTask(Context context, String layerJson) {
		this.context = context;
		this.layerJson = layerJson;
		setExecuted(false);
	}

	/* 
	 * Downloads the dependent mesh and bitmaps from the server. 
	 */
	@Override
	public void run() {
		try {
			String rootPath = "http://assets.example/static/livegarden";
			
			// Parse the json into a layer object
			JSONObject jobj = new JSONObject(layerJson);
			// Invalid JSON throws here and lands in the outer catch, so nothing is written or
			// downloaded.
			ConfigurationLayer layer = new ConfigurationLayer(context, jobj);
			
			// The separate try lets the mesh and bitmap downloads go ahead even if writing the
			// layer JSON fails.
			try {
				// Store the layer json on disk
				
				if (isPlainFileName(layer.getName())) {
					// The file is written only when the name is a single path component, so it
					// lands directly in layer/.
					FileUtils.writeFile(context, "layer/" + layer.getName() + ".json", layerJson.getBytes());
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			// Check if the layer has a defined obj/ Mesh
			if (layer.getObj().trim().length() > 0) {
				// Download the obj
				downloadObj(rootPath, layer.getObj());
				
				// Download the mtl instead of depending on the obj to include it.
				downloadMtl(rootPath, layer.getObj());
			}

			// Loop over all textures in the layer
			ArrayList<ConfigurationTexture> textures = layer.getTextures();
			for (ConfigurationTexture texture : textures) {
				
				ArrayList<String> bitmaps = texture.getBitmaps();
				for (String bmp : bitmaps) {
					int resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + bmp, null, null);
					// The bitmap's format is unknown, so an existing .png or .jpg both count as
					// present. Otherwise both are requested, and the one the server lacks fails
					// with an IOException that downloadBitmap ignores.
					if (resId == 0 && !FileUtils.bitmapExists(context, bmp + ".png") && !FileUtils.bitmapExists(context, bmp + ".jpg")) {
						// The resource is apparently neither in raw or in cache
						// Download it and save it in the cache dir
						downloadBitmap(rootPath, bmp + ".png");
						downloadBitmap(rootPath, bmp + ".jpg");
					}
				}
			}
		} catch (Throwable t) {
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
				// Disconnecting in finally releases the connection even when connecting or copying
				// throws.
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
			// Every occurrence is replaced, so "tree_obj" becomes "tree_mtl" and "a_obj_obj"
			// becomes "a_mtl_mtl". The check runs on the derived name because that name becomes
			// the path.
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
		// "leaf.png" passes. "bitmap/leaf.png" fails because File.getName returns "leaf.png".
		// Backslashes are rejected explicitly because File does not treat them as separators on
		// Android.
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(NfcTransferLayerTask.class.getSimpleName()).append(" ");
		sb.append("Executed").append(" ").append(Boolean.toString(executed)).append(" ");
		return sb.toString();
	}
}
