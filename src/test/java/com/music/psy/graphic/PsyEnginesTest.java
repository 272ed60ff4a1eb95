/*
 * Robolectric test of GLSequencePlaneGraphicEngine, attached to a GLGenericRenderer through
 * EngineTestSupport from an inline layer description with 107 bitmaps. Each frame() of 0.1 s must
 * leave exactly one texture on the plane. Over 107 calls every texture is a different TextureInfo,
 * and the last call returns to the first one, so the sequence moves one frame per call and wraps
 * around after the last.
 */
package com.music.psy.graphic;

import static com.syvavo.livewallpaper.graphic.EngineTestSupport.attach;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.context;
import static com.syvavo.livewallpaper.graphic.EngineTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.Layer;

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
	public void sequenceShowsEachOfItsFramesInTurn() throws Exception {
		StringBuilder frames = new StringBuilder();
		// 107 entries of the same bitmap name; the test checks their count, not their content.
		for (int i = 0; i < 107; i++)
			frames.append(i > 0 ? "," : "").append("'alarm'");
		Layer layer = attach(renderer, "{'type':'layer','name':'setting_banner','class':'com.music.psy.graphic."
				+ "GLSequencePlaneGraphicEngine','touchEvent':[],'parameters':{'is2d':true},"
				+ "'textures':[{'name':'t','bitmaps':[" + frames + "]}]}");
		BaseObject3D plane = layer.getEngine().getObject();
		TextureInfo first = plane.getMaterial().getTextureInfoList().get(0);
		Set<TextureInfo> seen = new HashSet<TextureInfo>();

		assertTrue(renderer.getChildren().contains(plane));
		for (int i = 0; i < 107; i++) {
			frame(layer, renderer, 0.1f);
			assertEquals(1, plane.getMaterial().getTextureInfoList().size());
			assertNotNull(plane.getMaterial().getTextureInfoList().get(0));
			seen.add(plane.getMaterial().getTextureInfoList().get(0));
		}
		// 107 distinct textures even though the bitmaps share a name, so each entry gets its own
		// TextureInfo.
		assertEquals(107, seen.size());
		assertEquals(first, plane.getMaterial().getTextureInfoList().get(0));
	}
}
