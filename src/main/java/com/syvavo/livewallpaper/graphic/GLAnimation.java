/*
 * Plays a texture's frames as a flip-book on one plane. load selects texture 0 if none is
 * selected, wraps the current frame in a SimpleMaterial and adds the plane to the scene. onFrame
 * then advances the frame index, wrapping to 0 past the last frame, and pushes the new bitmap into
 * the same TextureInfo. load has to run first, since onFrame uses the texture and TextureInfo it
 * sets up.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Plane;

public class GLAnimation extends GraphicEngine {
	@SuppressWarnings("unused")
	private static final String TAG = GLAnimation.class.getName();

	/**
	 * Current bitmap
	 */
	private AbstractBitmap currentBitmap = null;
	private int frameIndex = -1;
	
	private BitmapFactory.Options decodeOptions = null;
	private Plane plane = null;
	private TextureInfo textureInfo = null;
	private SimpleMaterial material = null;

	public GLAnimation(Context ctx, String name) {
		super(ctx, name);
		currentBitmap = null;
		resetFrame();
	}

	public void resetFrame() {
		frameIndex = 0;
	}

	@Override
	public void load(Context context,
			GLGenericRenderer surface) {
		if (getTexture()== null)
			selectTexture( 0);
		
		currentBitmap = getTexture().getFrame(frameIndex);
		
		material = new SimpleMaterial();
		textureInfo = surface.getTextureManager().addTexture(currentBitmap.getBitmap(context));
		material.addTexture(textureInfo);
		
		plane = new Plane(1,1,1,1,1);
		plane.f(90);
		plane.setX(0);
		plane.setY(0);
		plane.setMaterial(material);
		addToScene(surface, plane);

	}

	@Override
	public State onFrame(Context context,
			GLGenericRenderer surface, int width, int height, float timeFactor) {


		// The index moves before the frame is read, so with three frames successive calls show 1,
		// 2, 0, 1 after load showed frame 0.
		frameIndex++;

		if (frameIndex >= getTexture().getFrames().size()) {
			frameIndex = 0;
		}

		currentBitmap = getTexture().getFrame(frameIndex);
		
		// Updating the existing texture keeps one texture for the whole animation instead of
		// adding one per frame.
		surface.getTextureManager().updateTexture(textureInfo, currentBitmap.getBitmap(context));
		
		return null;
	}


}
