/*
 * Loads JSON objects from the app's raw resources, looked up by name at run time instead of by
 * generated id. Every public method builds a "package:raw/name" identifier, resolves it with
 * getIdentifier and hands the id to parseRawResource, which reads the stream as UTF-8 text and
 * parses it. Read or parse failures are logged and give null.
 */
package com.syvavo.livewallpaper.raw;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RawHandler {

	private static final String TAG = RawHandler.class.getName();

	private static JSONObject parseRawResource(Context context, int res) {
		JSONObject jsonObject = null;
		InputStream ins;
		try {
			ins = context.getResources().openRawResource(res);
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
			StringBuilder builder = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			JSONTokener tokener = new JSONTokener(builder.toString());
			jsonObject = new JSONObject(tokener);
			ins.close();

		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return jsonObject;
	}

	public static JSONObject loadJson(Context context, String file) {
		// getIdentifier returns 0 when no raw resource has this name; openRawResource then throws
		// Resources.NotFoundException, a runtime exception not caught in parseRawResource, so it
		// reaches the caller.
		int res = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + file, null, null);
		return parseRawResource(context, res);
	}

	public static JSONObject loadWallpaperController(Context context) {
		int res = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + "controller_wallpaper", null, null);
		return parseRawResource(context, res);
	}
	
	public static JSONObject loadSettingWallpaperController(Context context) {
		int res = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + "controller_setting_wallpaper", null, null);
		return parseRawResource(context, res);
	}
}
