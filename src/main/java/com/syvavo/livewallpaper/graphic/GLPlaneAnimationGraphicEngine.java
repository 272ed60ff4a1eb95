package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;

/**
 * A plane that plays the frames of its selected texture, fps frames a second (12), while started
 * and shown. With autostart it plays whenever it is shown.
 */
public class GLPlaneAnimationGraphicEngine extends GLPlaneGraphicEngine {

	protected boolean running = false;
	protected boolean autostart = false;
	protected float frameDuration = 1.0f / 12;
	protected float frameElapsed = 0.0f;
	protected int frameIndex = 0;

	public GLPlaneAnimationGraphicEngine(Context context, String name) {
		super(context, name);
	}

	@Override
	public void initialize(GLGenericRenderer renderer) {
		autostart = getParameters().optBoolean("autostart", false);
		frameDuration = 1.0f / (float) getParameters().optDouble("fps", 12);
		super.initialize(renderer);
	}

	/**
	 * Every frame of the texture is uploaded once; the material shows the current one.
	 */
	@Override
	public void applyMaterial(Context context, BaseObject3D model, GLGenericRenderer renderer) {
		if (!planeTextures.isEmpty())
			renderer.getTextureManager().removeTextures(planeTextures);
		planeTextures.clear();
		for (AbstractBitmap frame : getTexture().getFrames())
			planeTextures.add(renderer.getTextureManager().addTexture(frame.getBitmap(context)));
		if (frameIndex >= planeTextures.size())
			frameIndex = 0;
		final AMaterial material = getMaterial();
		if (blendingEnabled)
			material.setBlendingEnabled(true);
		model.setMaterial(material);
		showFrame();
	}

	@Override
	public State update(Context context, GLGenericRenderer renderer, float timeDelta) {
		super.update(context, renderer, timeDelta);
		if ((running || autostart) && isVisible() && planeTextures.size() > 1) {
			frameElapsed += timeDelta;
			if (frameElapsed >= frameDuration) {
				frameElapsed = 0.0f;
				frameIndex = (frameIndex + 1) % planeTextures.size();
				showFrame();
			}
		}
		return null;
	}

	protected void showFrame() {
		final AMaterial material = simplePlane.getMaterial();
		material.getTextureInfoList().clear();
		material.addTexture(planeTextures.get(frameIndex));
	}

	public void startAnimation() {
		running = true;
	}

	/**
	 * Stops and rewinds to the first frame.
	 */
	public void stopAnimation() {
		running = false;
		frameElapsed = 0.0f;
		frameIndex = 0;
		if (!planeTextures.isEmpty())
			showFrame();
	}
}
