/*
 * Attaches layers for the animation, sky box, sphere and sprite-sheet engines to a
 * GLGenericRenderer, using JSON built by PlaneEnginesTest.layer and PNGs whose widths tell the
 * bitmaps apart. Each test first checks what the renderer holds after attach, then drives 0.1 s
 * frames through updateScene. Some tests also check what detaching or refreshing releases: texture
 * ids reset to -1 and bitmaps recycled.
 */
package com.syvavo.livewallpaper.graphic;

import static com.syvavo.livewallpaper.graphic.EngineTestSupport.attach;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.context;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.field;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.frame;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.png;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.shown;
import static com.syvavo.livewallpaper.graphic.PlaneEnginesTest.layer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.syvavo.livewallpaper.materials.SpriteAnimationMaterial;
import com.syvavo.livewallpaper.primitives.SpriteAnimatedParticle;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Plane;
import rajawali.primitives.Sphere;

@RunWith(RobolectricTestRunner.class)
public class ModelEnginesTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own renderer and
	 * children from one test never show up in another.
	 */
	private final GLGenericRenderer renderer = new GLGenericRenderer(context());

	@Test
	public void animationShowsTheNextFrameEachFrame() throws Exception {
		png("a1", 1);
		png("a2", 2);
		Layer layer = attach(renderer, layer("anim", "GLAnimation", "'textures':[{'name':'t','bitmaps':['a1','a2']}]"));
		BaseObject3D plane = renderer.getChildren().get(0);

		assertTrue(plane instanceof Plane);
		assertEquals("anim", plane.getName());
		assertEquals(1, shown(plane));
		// Each 0.1 s frame moves on to the next bitmap; after the last one (width 2) it wraps back
		// to the first.
		frame(layer, renderer, 0.1f);
		assertEquals(2, shown(plane));
		frame(layer, renderer, 0.1f);
		assertEquals(1, shown(plane));
	}

	@Test
	public void skyBoxTakesItsSixFacesAndTiltReachesIt() throws Exception {
		StringBuilder faces = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			png("face" + i, i);
			// Builds the list 'face1','face2',... so that face i is i pixels wide and the order of
			// the cube map can be checked.
			faces.append(i > 1 ? "," : "").append("'face").append(i).append("'");
		}
		Layer layer = attach(renderer, layer("sky", "GLSkyBox", "'sensorEvent':[{'class':"
				+ "'com.syvavo.livewallpaper.graphic.GLSkyBoxSensorEvent'}],'textures':[{'name':'t','bitmaps':[" + faces + "]}]"));
		TextureInfo cubeMap = renderer.getSkybox().getMaterial().getTextureInfoList().get(0);
		Bitmap[] bitmaps = cubeMap.getTextures();

		for (int i = 0; i < 6; i++)
			assertEquals(i + 1, bitmaps[i].getWidth());
		// Only the return value of handleSensorEvent is checked here; it answers false for this
		// accelerometer event.
		assertFalse(layer.handleSensorEvent(context(), "accelerometer", 1, 2, 3, 0));
		layer.detachRenderer(context(), renderer);
		assertEquals(-1, cubeMap.getTextureId());
		assertTrue(bitmaps[0].isRecycled());
	}

	@Test
	public void sphereIsPlacedAndTexturedWithTheSecondBitmapAndRebuiltInPlaceWhenRefreshed() throws Exception {
		png("s0", 1);
		png("s1", 2);
		Layer layer = attach(renderer, layer("earth", "GLSphereGraphicEngine",
				"'position':{'x':1,'y':2,'z':-3},'textures':[{'name':'t','bitmaps':['s0','s1']}]"));
		BaseObject3D sphere = renderer.getChildren().get(0);

		assertTrue(sphere instanceof Sphere);
		assertEquals("earth", sphere.getName());
		assertEquals(-3, sphere.getZ(), 0);
		assertEquals(2, shown(sphere));
		// refresh alone changes nothing visible. The rebuild happens on the next updateScene,
		// after which the old texture is recycled and the single remaining child shows the second
		// bitmap again.
		layer.refresh();
		frame(layer, renderer, 0.1f);
		assertEquals(1, renderer.getChildren().size());
		assertTrue(sphere.getMaterial().getTextureInfoList().get(0).getTexture().isRecycled());
		assertEquals(2, shown(renderer.getChildren().get(0)));
		layer.detachRenderer(context(), renderer);
		assertTrue(renderer.getChildren().isEmpty());
	}

	@Test
	public void spriteFramesAdvanceOverTheSheetGrid() throws Exception {
		png("sheet", 4);
		Layer layer = attach(renderer, layer("spark", "GLSpriteAnimatedParticleGraphicEngine",
				"'parameters':{'numRows':2,'numCols':2},'textures':[{'name':'t','bitmaps':['sheet']}]"));
		SpriteAnimatedParticle particle = (SpriteAnimatedParticle) renderer.getChildren().get(0);
		SpriteAnimationMaterial material = (SpriteAnimationMaterial) particle.getMaterial();

		assertEquals(4, shown(particle));
		for (int i = 0; i < 3; i++)
			frame(layer, renderer, 0.1f);
		// The material fields are read only after a render call, so they hold the values as they
		// stand once the particle has been drawn.
		particle.render(renderer.getCamera());
		assertEquals(3, field(material, "currentFrame"));
		// With a 2x2 grid each tile spans 1/2 of the texture. After three frames the fourth tile,
		// index 3, is current, and the next frame wraps to 0 because there are only 4 tiles.
		assertEquals(0.5f, field(material, "tileSize"));
		assertEquals(2f, field(material, "numTileRows"));
		frame(layer, renderer, 0.1f);
		particle.render(renderer.getCamera());
		assertEquals(0, field(material, "currentFrame"));
	}
}
