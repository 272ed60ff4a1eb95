package com.music.psy.graphic;

import static com.syvavo.livewallpaper.graphic.EngineTestSupport.attach;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.context;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.frame;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.png;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.music.psy.graphic.GLBannerGraphicEngine.BANNER_STATE;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.Layer;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;

@RunWith(RobolectricTestRunner.class)
public class PsyEnginesTest {

	private final GLGenericRenderer renderer = new GLGenericRenderer(context());

	@Test
	public void bannerShowsItsTitleFadesToTheTweetAndRunsItsTimer() throws Exception {
		png("logo", 8);
		png("bg", 6);
		png("twitter", 3);
		Layer layer = attach(renderer, "{'type':'layer','name':'banner_front','class':'com.music.psy.graphic."
				+ "GLBannerGraphicEngine','touchEvent':[],'parameters':{'width':80},'position':{'x':0,'y':30,'z':0},"
				+ "'textures':[{'name':'front_banner_logo','bitmaps':['logo']},{'name':'front_banner_bg','bitmaps':['bg']}]}");
		GLBannerGraphicEngine banner = (GLBannerGraphicEngine) layer.getEngine();
		BaseObject3D plane = banner.getPlane();

		assertTrue(renderer.getChildren().contains(plane));
		assertEquals((int) new SceneDimensions(context()).percentToX(80), banner.getWidth(), 0);
		assertEquals(8, shown(plane));
		assertNotNull(timer(banner));

		banner.activate();
		frame(layer, renderer, 0.5f);
		assertEquals(0.25f, banner.getOpacity(), 0.001);
		frame(layer, renderer, 0.5f);
		assertEquals(BANNER_STATE.TWITTER_FEED, banner.getState());
		assertNotEquals(8, shown(plane));
		frame(layer, renderer, 0.5f);
		frame(layer, renderer, 0.5f);
		assertEquals(1f, banner.getOpacity(), 0);
		assertFalse(banner.isHidden());

		layer.detachRenderer(context(), renderer);
		assertNull(timer(banner));
		assertFalse(renderer.getChildren().contains(plane));
	}

	@Test
	public void sequenceShowsEachOfItsFramesInTurn() throws Exception {
		StringBuilder frames = new StringBuilder();
		for (int i = 0; i < 107; i++)
			frames.append(i > 0 ? "," : "").append("'alarm'");
		Layer layer = attach(renderer, "{'type':'layer','name':'setting_banner','class':'com.music.psy.graphic."
				+ "GLSequencePlaneGraphicEngine','touchEvent':[],'parameters':{'is2d':true},"
				+ "'textures':[{'name':'t','bitmaps':[" + frames + "]}]}");
		BaseObject3D plane = layer.getEngine().getObject();
		TextureInfo first = plane.m().j().get(0);
		Set<TextureInfo> seen = new HashSet<TextureInfo>();

		assertTrue(renderer.getChildren().contains(plane));
		for (int i = 0; i < 107; i++) {
			frame(layer, renderer, 0.1f);
			assertEquals(1, plane.m().j().size());
			assertNotNull(plane.m().j().get(0));
			seen.add(plane.m().j().get(0));
		}
		assertEquals(107, seen.size());
		assertEquals(first, plane.m().j().get(0));
	}

	private static Object timer(GraphicEngine engine) throws Exception {
		Field field = GraphicEngine.class.getDeclaredField("timer");
		field.setAccessible(true);
		return field.get(engine);
	}
}
