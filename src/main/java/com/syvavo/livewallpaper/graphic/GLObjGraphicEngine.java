/*
 * Loads a mesh through the model loader, applies sidedness, blending and a material, then adds it
 * to the scene and, when pickable, to the renderer's pickable set. applyMaterial fills the
 * material from frames of texture 0. SimpleMaterial takes one diffuse frame, BumpmapMaterial takes
 * frames 0 and 1 as diffuse and bump, and CubeMapMaterial takes frames 0 to 5 as a cube map.
 * onUpdate acts only when the engine is dirty: it loads when there is no model, refreshes the
 * diffuse bitmap when a texture exists, and removes the model otherwise. unload releases the
 * textures, then recycles their bitmaps and the texture's frames.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.util.ArrayList;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;
import rajawali.materials.BumpmapMaterial;
import rajawali.materials.CubeMapMaterial;
import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureInfo;

import rajawali.materials.TextureManager.TextureType;

public class GLObjGraphicEngine extends GraphicEngine {

	protected BaseObject3D model = null;
	/**
	 * This is set only in the SimpleMaterial branch; reloadTexture swaps the bitmap inside it.
	 */
	private TextureInfo diffuseTexture = null;
	
	public GLObjGraphicEngine(Context ctx, String name) {
		super(ctx, name);
	}
	
	@Override
	public void load(Context context, GLGenericRenderer surface) {
		
		// applyMaterial selects texture 0 again later in this load.
		if (getTexture()== null)
			selectTexture( 0);
		
		model = getModelLoader().loadObject(context, surface.getTextureManager());
		model.setName(getModelName());
		model.setDoubleSided(true);
		model.setDoubleSided(isDoubleSided());
		model.setBlendingEnabled(isTransparent());
		applyMaterial(context, model, surface);
		addToScene(surface, model);
		
		if (isPickable())
			surface.addPickable(model); 

	}

	@Override
	public void applyMaterial(Context context, BaseObject3D model, GLGenericRenderer surface) {
		AMaterial material = getMaterial();
		
		selectTexture(0);
		
		if (material instanceof SimpleMaterial) {
			
			// With no frames, the model gets neither a light nor this material.
			if (getTexture().getFrames().size() > 0) {
				Bitmap diffuse = getTexture().getFrame(0).getBitmap(context);
				diffuseTexture = surface.getTextureManager().addTexture(diffuse, TextureType.DIFFUSE);
				material.addTexture(diffuseTexture);
				model.addLight(getLight());
				model.setMaterial(material);
			}
			
		} else {
			if (material instanceof BumpmapMaterial) {
				// Needs at least two frames: 0 is diffuse and 1 is bump. These textures go to the
				// model, while the SimpleMaterial branch adds its texture to the material.
				Bitmap diffuse = getTexture().getFrame(0).getBitmap(context);
				Bitmap bump = getTexture().getFrame(1).getBitmap(context);
				
				TextureInfo diffuseTextureInfo = surface.getTextureManager().addTexture(diffuse, TextureType.DIFFUSE);
				TextureInfo bumpTextureInfo = surface.getTextureManager().addTexture(bump, TextureType.BUMP);
				
				model.addLight(getLight());
				model.addTexture( diffuseTextureInfo );
				model.addTexture( bumpTextureInfo );

				model.setMaterial(material);
			} else if (material instanceof CubeMapMaterial) {
				// Needs six frames, taken in order 0 to 5 as the cube faces.
				Bitmap bitmap[] = new Bitmap[] {
						getTexture().getFrame(0).getBitmap(context), getTexture().getFrame(1).getBitmap(context), getTexture().getFrame(2).getBitmap(context),
						getTexture().getFrame(3).getBitmap(context), getTexture().getFrame(4).getBitmap(context), getTexture().getFrame(5).getBitmap(context) };

				model.addLight(getLight());
				model.setMaterial( material );
				model.addTexture( surface.getTextureManager().addCubemapTextures(bitmap) );
			}
		}
	}
	
	public void reloadTexture(Context context, GLGenericRenderer surface) {
		try {
			// Only frame 0 is re-read, matching the single diffuse texture of the SimpleMaterial
			// branch; any Throwable is printed so the update pass goes on.
			Bitmap diffuse = getTexture().getFrame(0).getBitmap(context);
			surface.getTextureManager().updateTexture(diffuseTexture, diffuse);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public State onUpdate(Context context, GLGenericRenderer surface, float timeFactor) {
		if (isDirty()) {
			if (model != null) {
				if (getTexture() != null) {
					reloadTexture(context, surface);
				} else {
					// The model field is not cleared, so later dirty passes still take this model
					// branch rather than calling load.
					surface.removeChild(model);
				}
			} else {
				load(context, surface);
			}
			// The flag is cleared after whichever branch ran, so each setDirty(true) causes one
			// such pass.
			setDirty(false);
		}		
		
		return null;
		
	}
	
	@Override
	public void unload(Context context, GLGenericRenderer surface) {
		if (model != null) {
			surface.removeChild(model);
			AMaterial material = model.getMaterial();
			if(material != null) {
				ArrayList<TextureInfo> list = material.getTextureInfoList();
				// The texture list goes to removeTextures before its bitmaps are recycled; a
				// recycled bitmap cannot be read again, so keep this order.
				surface.getTextureManager().removeTextures(list);
				
				// Removal and recycling both walk the same list taken from the material.
				for (TextureInfo tex : list) {
					Bitmap bitmaps[] = tex.getTextures();
					if (bitmaps != null) {
						for (Bitmap bmp : bitmaps) {
							if (bmp != null)
								bmp.recycle();
						}
					}			
				}				
				// The texture's own frame bitmaps are released last, after the bitmaps held in the
				// texture list.
				getTexture().recycleFrames(context);
			}
		}
	}
	
	@Override
	public BaseObject3D getObject() {
		return model;
	}
}
