/*
 * Loads a model from a raw OBJ file and from its serialized copy through the two model engines,
 * then checks the geometry bounds, name and texture on the renderer. A refresh after setTexture
 * must retexture the same object. A refresh of the serialized engine must instead load a new
 * object that replaces the old one among the renderer's children. Detaching empties the renderer
 * and releases the texture.
 */
package com.syvavo.livewallpaper.graphic;

import static com.syvavo.livewallpaper.graphic.EngineTestSupport.attach;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.context;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.frame;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.png;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.shown;
import static com.syvavo.livewallpaper.graphic.PlaneEnginesTest.layer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;

/** The model engines, with the triangle of res/raw/triangle.obj and its serialized copy (x up to 2, y up to 1). */
@RunWith(RobolectricTestRunner.class)
public class ObjEnginesTest {

	private final GLGenericRenderer renderer = new GLGenericRenderer(context());

	/**
	 * The triangle's largest x is 2 and its largest y is 1, so matching these bounds shows the
	 * file was really read.
	 */
	private static void assertTriangle(BaseObject3D model) {
		assertEquals(2, model.getGeometry().getMaxX(), 0);
		assertEquals(1, model.getGeometry().getMaxY(), 0);
	}

	@Test
	public void objModelIsParsedFromItsRawFileAndRetexturedWhenRefreshed() throws Exception {
		png("m1", 1);
		png("m2", 2);
		Layer layer = attach(renderer, layer("model", "GLObjGraphicEngine",
				"'obj':'triangle','textures':[{'name':'a','bitmaps':['m1']},{'name':'b','bitmaps':['m2']}]"));
		BaseObject3D model = layer.getEngine().getObject();
		// Kept before detaching so that its id and bitmap can still be checked after the layer
		// lets go of them.
		TextureInfo diffuse = model.getMaterial().getTextureInfoList().get(0);

		assertTrue(renderer.getChildren().contains(model));
		assertEquals("model", model.getName());
		assertTriangle(model);
		assertEquals(1, shown(model));
		// Texture names come from the JSON 'name' keys. 'b' is the 2-pixel PNG, which shows only
		// after refresh and the next frame.
		layer.getEngine().setTexture("b");
		layer.refresh();
		frame(layer, renderer, 0.1f);
		assertEquals(2, shown(model));

		layer.detachRenderer(context(), renderer);
		assertTrue(renderer.getChildren().isEmpty());
		assertEquals(-1, diffuse.getTextureId());
		assertTrue(diffuse.getTexture().isRecycled());
	}

	@Test
	public void serializedModelIsReadFromItsRawFileAndLoadedAgainWhenRefreshed() throws Exception {
		png("m1", 1);
		Layer layer = attach(renderer, layer("saved", "GLObjSerializedGraphicEngine",
				"'obj':'triangle_serialized','textures':[{'name':'a','bitmaps':['m1']}]"));
		BaseObject3D model = layer.getEngine().getObject();

		assertTrue(renderer.getChildren().contains(model));
		assertEquals("saved", model.getName());
		assertTriangle(model);
		assertEquals(1, shown(model));
		layer.refresh();
		frame(layer, renderer, 0.1f);
		BaseObject3D reloaded = layer.getEngine().getObject();
		// A different object with the same bounds means the file was loaded again, and a single
		// remaining child shows the old object was taken out.
		assertNotSame(model, reloaded);
		assertTriangle(reloaded);
		assertEquals(1, renderer.getChildren().size());

		layer.detachRenderer(context(), renderer);
		assertTrue(renderer.getChildren().isEmpty());
		assertTrue(reloaded.getMaterial().getTextureInfoList().get(0).getTexture().isRecycled());
	}
}
