/*
 * Covers the plane-based engines: a static plane, a frame animation, an icon, a panning texture,
 * and a weather plane chosen from a served table. Each test builds its layer JSON with layer(),
 * writes width-tagged PNGs, attaches the layer to a fresh GLGenericRenderer and drives frames
 * through updateScene. Positions and sizes given in percent are compared with what SceneDimensions
 * computes for the same scene. The weather test also serves data from a temporary folder and polls
 * until the expected texture shows.
 */
package com.syvavo.livewallpaper.graphic;

import static com.syvavo.livewallpaper.graphic.EngineTestSupport.attach;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.context;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.field;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.frame;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.png;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.syvavo.livewallpaper.materials.PanningTextureMaterial;
import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.Layer;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaneEnginesTest {

	/**
	 * Gives the weather test a data folder of its own, which is removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GLGenericRenderer renderer = new GLGenericRenderer(context());
	private final SceneDimensions scene = new SceneDimensions(context());

	/**
	 * Also used by the other engine tests. It names the engine class by its simple name in this
	 * package, sets touchEvent to an empty list, and places whatever more holds inside the same
	 * braces, with single quotes throughout.
	 */
	static String layer(String name, String engine, String more) {
		return "{'type':'layer','name':'" + name + "','class':'com.syvavo.livewallpaper.graphic." + engine
				+ "','touchEvent':[]," + more + "}";
	}

	@Test
	public void planeIsPlacedAndSizedInPercentsThenHiddenAndRetextured() throws Exception {
		png("door", 4);
		png("door_open", 5);
		Layer layer = attach(renderer, layer("door_left", "GLPlaneGraphicEngine",
				"'position':{'x':-25,'y':10,'z':0},'parameters':{'width':50,'height':80,'is2d':true},"
				+ "'textures':[{'name':'closed','bitmaps':['door']},{'name':'open','bitmaps':['door_open']}]"));
		GLPlaneGraphicEngine engine = (GLPlaneGraphicEngine) layer.getEngine();
		SimplePlane plane = engine.getPlane();

		assertEquals(Arrays.asList(plane), new ArrayList<Object>(renderer.getChildren()));
		assertEquals("door_left", plane.getName());
		// x and y use the scaled percent conversions, while the width uses the unscaled one, cast
		// to int as the engine keeps it.
		assertEquals(scene.percentToWidthScaled(-25), plane.getX(), 0.01);
		assertEquals(scene.percentToHeightScaled(10), plane.getY(), 0.01);
		assertEquals((int) scene.percentToWidth(50), engine.getWidth(), 0);
		assertEquals(4, shown(plane));

		// Hiding the engine and disabling the layer each take the plane off the renderer;
		// re-enabling the layer puts exactly one plane back.
		engine.setHidden(true);
		assertTrue(renderer.getChildren().isEmpty());
		engine.setHidden(false);
		layer.setEnabled(false);
		assertTrue(renderer.getChildren().isEmpty());
		layer.setEnabled(true);
		assertEquals(1, renderer.getChildren().size());

		engine.setTexture("open");
		layer.refresh();
		frame(layer, renderer, 0.1f);
		assertEquals(5, shown(plane));

		layer.detachRenderer(context(), renderer);
		assertTrue(renderer.getChildren().isEmpty());
	}

	@Test
	public void danceAdvancesWhileStartedAndNotificationDanceWhileShown() throws Exception {
		png("f1", 1);
		png("f2", 2);
		png("f3", 3);
		String more = "'parameters':{'is2d':true,'fps':10%s},'textures':[{'name':'dance','bitmaps':['f1','f2','f3']}]";
		// An fps of 10 means one bitmap per 0.1 s; without autostart, the first frame leaves the
		// first bitmap shown.
		Layer dance = attach(renderer, layer("psy_dance", "GLPlaneAnimationGraphicEngine", String.format(more, "")));
		GLPlaneAnimationGraphicEngine engine = (GLPlaneAnimationGraphicEngine) dance.getEngine();
		frame(dance, renderer, 0.1f);
		assertEquals(1, shown(engine.getPlane()));
		engine.startAnimation();
		frame(dance, renderer, 0.1f);
		assertEquals(2, shown(engine.getPlane()));
		// Half a frame's time does not advance the animation. The next 0.05 s completes the 0.1 s
		// and moves to the third bitmap, and the following 0.1 s wraps back to the first.
		frame(dance, renderer, 0.05f);
		assertEquals(2, shown(engine.getPlane()));
		frame(dance, renderer, 0.05f);
		frame(dance, renderer, 0.1f);
		assertEquals(1, shown(engine.getPlane()));
		frame(dance, renderer, 0.1f);
		// One more frame runs before stopping, yet afterwards the first bitmap is the one shown.
		engine.stopAnimation();
		assertEquals(1, shown(engine.getPlane()));

		Layer notification = attach(renderer,
				layer("notification_psy_dance", "GLPlaneAnimationGraphicEngine", String.format(more, ",'autostart':true")));
		GLPlaneAnimationGraphicEngine dance2 = (GLPlaneAnimationGraphicEngine) notification.getEngine();
		// With autostart the animation runs without startAnimation, but a frame drawn while hidden
		// does not advance it. Once shown, the same 0.1 s moves it to the second bitmap.
		dance2.setHidden(true);
		frame(notification, renderer, 0.1f);
		assertEquals(1, shown(dance2.getPlane()));
		dance2.setHidden(false);
		frame(notification, renderer, 0.1f);
		assertEquals(2, shown(dance2.getPlane()));
	}

	@Test
	public void iconIsASquareSizedFromTheSceneHeight() throws Exception {
		png("logo", 2);
		Layer icon = attach(renderer, layer("psy_logo", "GLIconGraphicEngine2D", "'position':{'x':30,'y':-40,'z':0},"
				+ "'parameters':{'width':12,'is2d':true},'textures':[{'name':'logo','bitmaps':['logo']}]"));
		SimplePlane plane = ((GLIconGraphicEngine2D) icon.getEngine()).getPlane();

		assertTrue(renderer.getChildren().contains(plane));
		// The icon's width is 12% of the scene height, not of the scene width.
		assertEquals((int) scene.percentToHeight(12), plane.getWidth(), 0);
		assertEquals(scene.percentToWidthScaled(30), plane.getX(), 0.01);
		assertEquals(scene.percentToHeightScaled(-40), plane.getY(), 0.01);
		assertEquals(2, shown(plane));
	}

	@Test
	public void panningOffsetsMoveEachFrameAndWrap() throws Exception {
		png("clouds", 3);
		Layer layer = attach(renderer, layer("clouds", "GLPanningTexturePlaneGraphicEngine",
				"'parameters':{'is2d':true,'texPanSpeedX':0.25,'texPanSpeedY':0.5},"
						+ "'textures':[{'name':'c','bitmaps':['clouds']}]"));
		SimplePlane plane = ((GLPanningTexturePlaneGraphicEngine) layer.getEngine()).getPlane();

		assertTrue(plane.getMaterial() instanceof PanningTextureMaterial);
		assertEquals(3, shown(plane));
		// Offsets grow by speed times seconds. After 1 s they are 0.25 and 0.5; after 2 s x is 0.5
		// and y reaches 1.0, which wraps to 0.
		frame(layer, renderer, 1f);
		assertEquals(0.25f, field(plane.getMaterial(), "offsetX"));
		assertEquals(0.5f, field(plane.getMaterial(), "offsetY"));
		frame(layer, renderer, 1f);
		assertEquals(0.5f, field(plane.getMaterial(), "offsetX"));
		assertEquals(0f, field(plane.getMaterial(), "offsetY"));
	}

	@Test
	public void weatherOfThePreferredCityPicksTheTexture() throws Exception {
		File data = folder.newFolder();
		// Tab-separated lines of city and condition: Paris maps to rain (the 2-pixel PNG) and Oslo
		// maps to snow (the 3-pixel PNG).
		Files.write(new File(data, "weather.txt").toPath(), "Paris\tRain\nOslo\tSnow\n".getBytes("UTF-8"));
		StandInServer server = StandInServer.start(data);
		city("Paris");
		png("sun", 1);
		png("rain", 2);
		png("snow", 3);
		Layer layer = attach(renderer, layer("weather", "GLWeatherGraphicEngine", "'position':{'x':0,'y':0,'z':10},"
				+ "'textures':[{'name':'sun','bitmaps':['sun']},{'name':'rain','bitmaps':['rain']},"
				+ "{'name':'snow','bitmaps':['snow']}]"));
		GLWeatherGraphicEngine engine = (GLWeatherGraphicEngine) layer.getEngine();
		awaitShown(layer, engine, 2);

		city("Oslo");
		// The city change takes effect through this local broadcast, and idling the main looper
		// delivers it before polling resumes.
		LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("com.syvavo.event.preferences"));
		ShadowLooper.idleMainLooper();
		awaitShown(layer, engine, 3);
		layer.detachRenderer(context(), renderer);
		server.stop();
	}

	private static void city(String city) {
		// commit writes synchronously, so the city is stored before the engine or the broadcast
		// reads it.
		context().getSharedPreferences("livegarden_settings", Context.MODE_PRIVATE).edit().putString("city", city).commit();
	}

	private void awaitShown(Layer layer, GLPlaneGraphicEngine engine, int width) throws InterruptedException {
		// The texture changes only once the weather answer has come in. So this draws a 0.02 s
		// frame every 20 ms, for up to 5 s, until the expected width shows.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			frame(layer, renderer, 0.02f);
			if (shown(engine.getPlane()) == width)
				return;
		}
		fail("still shows the texture " + shown(engine.getPlane()) + " wide");
	}
}
