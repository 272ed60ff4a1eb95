/*
 * Draws one animated particle whose frames come from a sprite sheet laid out as rows and columns.
 * initialize reads the grid size, transparency, animation offset and point size from the engine
 * parameters, places the particle by scene percentages, attaches the sheet as a texture through
 * applyMaterial, runs setupObject and adds it to the scene when visible. Each update then advances
 * the particle across all frames of the grid using the elapsed time. The particle stays null until
 * initialize runs, and update checks for that.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.materials.SpriteAnimationMaterial;
import com.syvavo.livewallpaper.primitives.SpriteAnimatedParticle;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;

import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.WrapType;

public class GLSpriteAnimatedParticleGraphicEngine extends GraphicEngine
{
	private SpriteAnimatedParticle particle = null;
	/**
	 * Number of cells in the sheet, numRows times numCols; for example 4 rows and 8 columns give
	 * 32 frames.
	 */
	private int frameCount;
	/**
	 * Scene width cut to an int, set during initialize.
	 */
	private int sceneScale;
	private TextureInfo texture;
	
	public GLSpriteAnimatedParticleGraphicEngine(Context context, String type)
	{
		super(context, type);

	}
	
	@Override
	public void initialize(Context context, GLGenericRenderer renderer)
	{
		if(getBitmapSet() == null) 
			selectBitmapSet(0);
		
		particle = new SpriteAnimatedParticle();
		// Each grid parameter defaults to 1, so a sheet with no settings is treated as a single
		// frame.
		particle.setNumRows(getParameters().optInt("numRows", 1));
		particle.setNumCols(getParameters().optInt("numCols", 1));
		particle.setTransparent(getParameters().optBoolean("transparent", true));
		particle.setAnimOffset(getParameters().optInt("animOffset", 0));
		// pointSize is read as an int (default 200) and converted to float.
		particle.setPointSize((float) getParameters().optInt("pointSize", 200));
		
		frameCount = getParameters().optInt("numRows", 1)*getParameters().optInt("numCols", 1);
				
		SceneDimensions dims = new SceneDimensions(context);
		
		// X and Y are percentages of the scene scaled to its size, while Z is used as given.
		particle.setX(dims.percentToWidthScaled(getPositionX()));
		particle.setY(dims.percentToHeightScaled(getPositionY()));
		particle.setZ(getPositionZ());
		
		sceneScale = (int) dims.getSceneWidth();
		
		applyMaterial(context, (BaseObject3D)particle, renderer);
		
		setupObject(renderer, (BaseObject3D) particle);
			
		if(isVisible())
			renderer.addChild(particle);		
	}		

	@Override
	public void applyMaterial(Context context, BaseObject3D particle, GLGenericRenderer renderer)
	{
		// The sprite sheet is entry 0 of the current bitmap set.
		Bitmap bitmap = getBitmapSet().getBitmap(0).getBitmap(context);
		SpriteAnimationMaterial material = new SpriteAnimationMaterial();

		texture = renderer.getTextureManager().addTexture(bitmap);
		// NEAREST sampling does no blending between neighbouring texels, and CLAMP stops the
		// sampling from wrapping around the texture's edges.
		texture.setFilterType(FilterType.NEAREST);
		texture.setWrapType(WrapType.CLAMP);

		material.addTexture(texture);
		(particle).setMaterial(material);
	}

	/**
	 * One frame of the sheet per draw, as the other frame engines.
	 */
	@Override
	public State update(Context context, GLGenericRenderer renderer, float timeDelta)
	{
		// Skipped until initialize has built the particle.
		if(particle != null)
			particle.advance(frameCount, timeDelta);
		return null;
	}
}
