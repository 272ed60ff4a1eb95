/*
 * Reads a file through FileUtils.readFile, decodes its bytes as UTF-8 and parses the text as one
 * JSON object, with each line rejoined by a newline before tokenizing. An IOException or
 * JSONException is logged and printed, and the method then returns null, so callers must check the
 * result.
 */
package com.syvavo.livewallpaper.raw;

import android.content.Context;
import android.util.Log;

import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RawExternalHandler {
	private static final String TAG = RawExternalHandler.class.getName();

	public static JSONObject loadJson(Context context, String file) {
		JSONObject jsonObject = null;
		ByteArrayInputStream ins;
		try {
			ins = new ByteArrayInputStream(FileUtils.readFile(context, file));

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

}
