/*
 * Scrolls a texture across a plane. initialize reads the pan speeds from the configuration, and
 * applyMaterial gives the plane a PanningTextureMaterial whose only texture is frame 0 of the
 * current texture. Each onUpdate that is not dirty advances the offsets by speed times timeFactor,
 * resets each one to 0 once it reaches 1, and pushes them to the material. A dirty pass instead
 * refreshes or loads the texture, or removes the plane when there is no texture, and leaves the
 * offsets unmoved for that call.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.materials.PanningTextureMaterial;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;

import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;
import rajawali.materials.TextureManager.WrapType;

public class GLPanningTexturePlaneGraphicEngine extends GLPlaneGraphicEngine {
	
	/**
	 * These texture offsets start at 0 and reach the material through updateMaterialOffsets.
	 */
	protected float offsetX = 0;
	protected float offsetY = 0;
	
	protected float speedX = 0;
	protected float speedY = 0;
	

	public GLPanningTexturePlaneGraphicEngine(Context ctx, String name) {
		super(ctx, name);
	}
	
	@Override
	public void initialize(GLGenericRenderer surface) {
		
		super.initialize(surface);
		
		// Missing keys give 0.01 per unit of timeFactor on each axis.
		speedX = (float) getConfiguration().optDouble("texPanSpeedX", 0.01f);
		speedY = (float) getConfiguration().optDouble("texPanSpeedY", 0.01f);
		
	}
	
	@Override
	public void applyMaterial(Context context, BaseObject3D model, GLGenericRenderer surface) {
		// A previous texture whose id is 0 or more is passed to removeTexture before the list is
		// cleared.
		if (!planeTextures.isEmpty() && planeTextures.get(0).getTextureId() >= 0) 
			surface.getTextureManager().removeTexture(planeTextures.get(0));

		/**
		 * Connects the texture to the material used to display the plane
		 */
		planeTextures.clear();
		// Clamp wrapping and linear filtering are passed to addTexture and then set again on the
		// returned TextureInfo.
		planeTextures.add( surface.getTextureManager().addTexture( getTexture().getFrame(0).getBitmap(getContext()), TextureType.DIFFUSE, false, true, WrapType.CLAMP, FilterType.LINEAR) );
		planeTextures.get(0).setFilterType(FilterType.LINEAR);
		planeTextures.get(0).setWrapType(WrapType.CLAMP);

		// An existing material is reused; a new one is created only when the plane has none.
		if (simplePlane.getMaterial() == null) {
			simplePlane.setMaterial( new PanningTextureMaterial() );
		}
		
		// The list is cleared after setShaders, so the material ends up holding just this one
		// texture.
		simplePlane.getMaterial().setShaders();
		simplePlane.getMaterial().getTextureInfoList().clear();
		simplePlane.getMaterial().addTexture( planeTextures.get(0) );
		
		updateMaterialOffsets();

		// Blending is only switched on here, never off.
		if (blendingEnabled) 
			simplePlane.getMaterial().setBlendingEnabled(true);
	}
	
	@Override
	public State onUpdate(Context context, GLGenericRenderer surface, float timeFactor) {
		if (isDirty()) {
			if (simplePlane != null) {
				if (getTexture()!= null) {
					refreshTexture(context, surface);
				} else {
					surface.removeChild(simplePlane);
				}
			} else {
				load(context, surface);
			}
			setDirty(false);
		} else {
			
			// With speedX 0.25 and timeFactor 1, the X offset goes 0.25, 0.5, 0.75, then 1.0,
			// which resets to 0.
			offsetX += speedX * timeFactor;
			offsetY += speedY * timeFactor;
			
			// Resetting to 0 drops any overshoot: 0.9 plus 0.2 gives 1.1, which becomes 0, not
			// 0.1. Negative speeds never trigger a reset.
			if (offsetX >= 1) offsetX = 0;
			if (offsetY >= 1) offsetY = 0;
			
			updateMaterialOffsets();
			
		}		
		
		return null;
		
	}
	
	protected void updateMaterialOffsets() {
		// The plane's material must be a PanningTextureMaterial, or the cast throws ClassCastException.
		PanningTextureMaterial material = (PanningTextureMaterial) simplePlane.getMaterial();
		material.setOffsetX(offsetX);
		material.setOffsetY(offsetY);
		
	}


}
