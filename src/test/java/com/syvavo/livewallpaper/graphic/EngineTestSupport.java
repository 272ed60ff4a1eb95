package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.ConfigurationLayerFactory;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.Layer;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import rajawali.BaseObject3D;

/** Builds layers from JSON as a scenario does, with placeholder textures told apart by width. */
public class EngineTestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A width x 1 PNG named NAME.png where the bitmap classes look for downloaded files. */
	public static void png(String name, int width) throws IOException {
		File file = new File(FileUtils.getBitmapPath(context(), name + ".png"));
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_ARGB), "png", file);
	}

	/** The layer ConfigurationLayerFactory builds from the JSON (single quotes allowed), attached. */
	public static Layer attach(GLGenericRenderer renderer, String json) throws Exception {
		Layer layer = (Layer) ConfigurationLayerFactory.createAbstractLayer(context(),
				ConfigurationLayerFactory.parseLayer(context(), new JSONObject(json)));
		layer.attachRenderer(context(), renderer);
		return layer;
	}

	public static void frame(Layer layer, GLGenericRenderer renderer, float seconds) {
		layer.updateScene(context(), renderer, 320, 470, seconds);
	}

	/** Width of the bitmap of the object's first texture. */
	public static int shown(BaseObject3D object) {
		return object.getMaterial().getTextureInfoList().get(0).getTexture().getWidth();
	}

	/** A field the code keeps to itself (the values a material hands to its shader). */
	public static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
