/*
 * Animates a plane by cycling through 107 textures cached up front. initialize decodes every frame
 * bitmap of texture 0 into the renderer's texture manager, reads size, tiling, ratio and is2d
 * parameters, builds the plane through createPlane, and adds it to the scene and optionally to the
 * pickables. Each onUpdate call then swaps the material's texture for the next frame, wrapping to
 * the first. initialize must run before onUpdate, because frames and material are only set there.
 */
package com.music.psy.graphic;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import rajawali.BaseObject3D;
import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureInfo;

/*
 * Draw a plane with precalculated bitmaps to be used as frames.
 */
public class GLSequencePlaneGraphicEngine extends GraphicEngine {

	protected SimplePlane plane = null;
	protected boolean is2d = false;

	private SimpleMaterial material;
	private TextureInfo[] frames;
	private int frameIndex;
	
	public GLSequencePlaneGraphicEngine(final Context context, final String xml) {
		super(context, xml);
	}
	
	@Override
	public void initialize(final GLGenericRenderer renderer) {
		  super.initialize(renderer);
		  
		  // frames preloaded (hard coded to 107)
		  frames = new TextureInfo[107];
		  // The count 107 has to agree with the number of frames in texture 0 and with the modulus
		  // used in onUpdate.
		  for (int i = 0; i < 107; i++ )
		  {
			  System.out.println("VVVVV CACHING ALL THE TEXTURES!");
			  int identifier = getTexture(0).getFrame(i).getResId(getContext());
			  System.out.println("VVVVV identifier: !" + identifier);
			  frames[i] = renderer.getTextureManager().addTexture(
				BitmapFactory.decodeResource(getContext().getResources(),
						identifier), false, true);
		  }
		  
		  material = new SimpleMaterial();
		  final float width = getParameters().optInt("width", 100);
		  final float height = getParameters().optInt("height", 100);
		  final int tiling = getParameters().optInt("tiling", 0);
		  final float pixelRatio = getParameters().optInt("ratio", 2);
		  // Read before createPlane, which picks the SceneDimensions constructor based on this
		  // flag.
		  this.is2d = getParameters().optBoolean("is2d", false);

		  // First we generate the plane object and add it to the graphic engine
		  createPlane(width, height, tiling, pixelRatio);
		  plane.setName(getEngineName());
		  plane.setMaterial(material);
		  // The plane starts on frame 0, matching the initial frameIndex of 0 that onUpdate first
		  // removes.
		  material.addTexture(frames[0]);
		  plane.addTexture(frames[0]);
		  
		  addToScene(renderer, plane);

		  if (isPickable()) {
		   renderer.addPickable(plane);
		  }
	}
	
	protected void createPlane(final float width, final float height,
			final int tiling, final float pixelRatio) {
		
		selectTexture(0);
		final AbstractBitmap stream = getTexture().getFrame(0);

		SceneDimensions dim;
		if ( is2d )
			dim = new SceneDimensions(getContext());
		else
			dim = new SceneDimensions(getContext(), 60f, getPositionZ(), pixelRatio);

		int textureTiling;
		float planeWidth = dim.percentToWidth(width);
		float planeHeight = dim.percentToHeight(height);
		// Tiling 1 repeats the bitmap across the plane: a 500-unit plane with a 200-pixel frame
		// gives ceil(2.5) = 3 repeats.
		if (tiling == 1) {
			textureTiling = (int) Math.ceil(planeWidth
					/ stream.load(getContext()).getWidth());
		} else {
			textureTiling = 1;
		}

		plane = new SimplePlane((int) planeWidth, (int) planeHeight, 1,
				textureTiling, 1);
		plane.setX(dim.percentToWidthScaled(getPositionX()));
		plane.setY(dim.percentToHeightScaled(getPositionY()));
		plane.setZ(getPositionZ());
	}

	@Override
	public BaseObject3D getObject() {
		return plane;
	}

	@Override
	public void reloadTextures(final GLGenericRenderer renderer) {
		applyMaterial(getContext(), plane, renderer);
	}

	@Override
	public State onUpdate(Context context, GLGenericRenderer renderer, float drawStamp) {

		  // The post-increment removes the current frame, then the next is added; at frameIndex
		  // 106, frames[106] is removed and frames[107 % 107] = frames[0] is added.
		  material.getTextureInfoList().remove(frames[(frameIndex++)%107]);
		  material.getTextureInfoList().add(frames[(frameIndex)%107]);

		  return null;
	}
}
