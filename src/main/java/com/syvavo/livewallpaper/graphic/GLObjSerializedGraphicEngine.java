/*
 * Builds a model from a SerializedObject3D read with Java serialization from a raw resource. It
 * then lights the model, sets sidedness and blending, applies a material, adds it to the scene and
 * registers it for picking when pickable. applyMaterial first sets the engine's material on the
 * model, then adds textures from texture 0. SimpleMaterial gets a diffuse frame, BumpmapMaterial
 * gets frames 0 and 1 as diffuse and bump, and CubeMapMaterial gets frames 0 to 5 as a cube map. A
 * dirty onUpdate removes the model and runs load again; unload removes it and recycles every
 * texture bitmap.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.io.ObjectInputStream;

import rajawali.BaseObject3D;
import rajawali.SerializedObject3D;
import rajawali.materials.BumpmapMaterial;
import rajawali.materials.CubeMapMaterial;
import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureInfo;

import rajawali.materials.TextureManager.TextureType;

public class GLObjSerializedGraphicEngine extends GraphicEngine {

	private BaseObject3D model = null;

	public GLObjSerializedGraphicEngine(Context ctx, String name) {
		super(ctx, name);
	}

	@Override
	public void load(Context context, GLGenericRenderer surface) {

		SerializedObject3D serializedObject = null;

		try {

			ObjectInputStream ois = new ObjectInputStream(context
					.getResources().openRawResource(getResourceId()));
			try {
				// readObject returns Object, so the cast throws ClassCastException for any other
				// stored type; that exception is caught below with the rest.
				serializedObject = (SerializedObject3D) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		model = new BaseObject3D(serializedObject);
		model.setName( getModelName() );
		// The light is added here for every material type, whereas GLObjGraphicEngine adds it
		// inside applyMaterial.
		model.addLight(getLight());

		model.setDoubleSided(true);
		model.setDoubleSided(isDoubleSided());
		model.setBlendingEnabled(isTransparent());
		applyMaterial(context, model, surface);
		addToScene(surface, model);

		if (isPickable())
			surface.addPickable(model);

	}

	@Override
	public void unload(Context context, GLGenericRenderer surface) {
		// Assumes load has run, since model and its material are used without null checks.
		surface.removeChild(model);

		// Both the bitmap getTexture() and the array getTextures(), when there is one, of every texture are
		// recycled. Recycled bitmaps cannot be drawn, so a new load is needed before reuse.
		for (TextureInfo tex : model.getMaterial().getTextureInfoList()) {
			Bitmap bmp = tex.getTexture();
			
			if (bmp != null) {
				bmp.recycle();
			}
			
			if (tex.getTextures() != null) {
				for (Bitmap bmp2 : tex.getTextures()) {
					if (bmp2 != null) {
						bmp2.recycle();
					}
				}
			}

		}

		// Both calls only request a collection, and the runtime may ignore them.
		System.gc();
		System.gc();
	}

	@Override
	public void applyMaterial(Context context, BaseObject3D model, GLGenericRenderer surface) {

		// The material is set before the textures for every type, so a SimpleMaterial with no
		// frames still ends up on the model, without a texture.
		model.setMaterial(getMaterial());

		selectTexture(0);

		if ( getMaterial() instanceof SimpleMaterial ) {

			if (getTexture().getFrames().size() > 0) {
				Bitmap diffuse = getTexture().getFrame(0).getBitmap(context);
				model.addTexture(surface.getTextureManager().addTexture(diffuse, TextureType.DIFFUSE));
			}

		} else if ( getMaterial() instanceof BumpmapMaterial) {

			// Needs at least two frames: 0 for diffuse and 1 for bump.
			Bitmap diffuse = getTexture().getFrame(0).getBitmap(context);
			Bitmap bump = getTexture().getFrame(1).getBitmap(context);

			TextureInfo diffuseTextureInfo = surface.getTextureManager().addTexture(diffuse, TextureType.DIFFUSE);
			TextureInfo bumpTextureInfo = surface.getTextureManager().addTexture(bump, TextureType.BUMP);

			model.addTexture(diffuseTextureInfo);
			model.addTexture(bumpTextureInfo);

		} else if ( getMaterial() instanceof CubeMapMaterial) {

			// Needs six frames, used in order 0 to 5 as the cube faces.
			Bitmap bitmap[] = new Bitmap[] {
					getTexture().getFrame(0).getBitmap(context), getTexture().getFrame(1).getBitmap(context), getTexture().getFrame(2).getBitmap(context),
					getTexture().getFrame(3).getBitmap(context), getTexture().getFrame(4).getBitmap(context), getTexture().getFrame(5).getBitmap(context) };

			model.addTexture(surface.getTextureManager().addCubemapTextures(bitmap));
		}
	}

	@Override
	public State onUpdate(Context context, GLGenericRenderer surface, float timeFactor) {
		if (isDirty()) {
			// Every dirty pass runs a full load, in place of the model shown.
			surface.removeChild(model);
			load(context, surface);
			setDirty(false);
		}
				
		return null;
		
	}

	@Override
	public BaseObject3D getObject() {
		return model;
	}

}
