package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.raw.RawHandler;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * Builds the scenario controller that the controller file names: raw controller_wallpaper, or
 * controller_setting_wallpaper in settings mode, holding {"class": controller class, "scenario":
 * scenario name}. The class needs a public (Context, String scenario, boolean settingsMode)
 * constructor.
 */
public class ControllerBuilder {

	public static ControllerBuilder instance = new ControllerBuilder();

	/**
	 * The same single instance under the other name its callers use.
	 */
	public static ControllerBuilder INSTANCE = instance;

	private ControllerBuilder() {
	}

	public ScenarioController build(Context context, boolean settingsMode) throws Exception {
		JSONObject json = settingsMode ? RawHandler.loadSettingWallpaperController(context)
				: RawHandler.loadWallpaperController(context);
		Constructor<?> ctor = Class.forName(json.getString("class")).getConstructor(Context.class,
				String.class, boolean.class);
		return (ScenarioController) ctor.newInstance(context, json.getString("scenario"), settingsMode);
	}
}
