/*
 * Puts a textured sphere into the renderer's scene and rebuilds it whenever the engine is marked
 * dirty. initialize creates the sphere at the engine's position, lets applyMaterial attach the
 * material, color and a diffuse texture, runs the shared setupObject step and adds the sphere only
 * if the engine is visible. dispose takes the sphere out of the scene, drops its textures from the
 * texture manager, recycles their bitmaps and releases the bitmap set. update runs dispose and
 * then initialize when dirty, so the sphere field always refers to the newest sphere, which
 * getSphere hands out.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.Scene;

import java.util.ArrayList;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Sphere;

import rajawali.materials.TextureManager.TextureType;

public class GLSphereGraphicEngine extends GraphicEngine
{
	private static final String TAG = GLSphereGraphicEngine.class.getName();

	private Scene scene = null;

	private AbstractBitmap texture = null;
	private Bitmap bitmap = null;
	private BitmapFactory.Options decodeOptions = null;
	private Sphere sphere = null;

	public GLSphereGraphicEngine(Context context, String type)
	{
		super(context, type);

		texture = null;
		scene = null;
		bitmap = null;
	}

	@Override
	public void initialize(Context context, GLGenericRenderer renderer)
	{
		// Add the sphere to the scene.
		if(getBitmapSet() == null) selectBitmapSet(0);
		
		// Rajawali's Sphere takes a radius and then horizontal and vertical segment counts, here
		// radius 15 with 18 by 18 segments.
		sphere = new Sphere(15, 18, 18);
		sphere.setX(getPositionX());
		sphere.setY(getPositionY());
		sphere.setZ(getPositionZ());
		// The material and texture are attached before setupObject and before the sphere joins the
		// scene.
		applyMaterial(context, (BaseObject3D)sphere, renderer);
		
		setupObject(renderer, (BaseObject3D) sphere);
		
		// A hidden sphere is still built and kept in the field, so dispose can run on it.
		if(isVisible())
		{
			renderer.addChild(sphere);
		}
	}
	
	@Override
	public void applyMaterial(Context context, BaseObject3D sphere, GLGenericRenderer renderer)
	{
		// Set 0 is selected here every time, so the set picked in initialize is overridden.
		selectBitmapSet(0);
		
		AMaterial material = getMaterial();
		// Uses entry 1 of the set, so the set needs at least two bitmaps.
		Bitmap bitmap = getBitmapSet().getBitmap(1).getBitmap(context);
		TextureInfo texture = renderer.getTextureManager().addTexture(bitmap, TextureType.DIFFUSE);
		
		sphere.setMaterial(material);
		sphere.setColor(getColor());
		sphere.addTexture(texture);
	}

	@Override
	public void dispose(Context context, GLGenericRenderer renderer)
	{
		if(sphere != null)
		{
			renderer.removeChild(sphere);
			
			AMaterial material = sphere.getMaterial();
			if(material != null)
			{
				ArrayList<TextureInfo> textures = material.getTextureInfoList();
				renderer.getTextureManager().removeTextures(textures);
				for(TextureInfo texture : textures)
				{
					Bitmap[] bitmaps = texture.getTextures();
					// A texture may carry no bitmap array, so that case is skipped.
					if(bitmaps != null)
					{
						for(Bitmap bitmap : bitmaps)
						{
							if(bitmap != null)
							{
								bitmap.recycle();
							}
						}
					}
				}
				
				getBitmapSet().release(context);
			}
		}
	}

	@Override
	public State update(Context context, GLGenericRenderer renderer, float tileDelta)
	{
		// When dirty, the old sphere is disposed, a new one is built through initialize and the
		// flag is cleared. update never returns a State.
		if(isDirty())
		{
			// Disposal comes first so the old sphere and its textures leave the renderer before
			// initialize adds a new one.
			dispose(context, renderer);
			initialize(context, renderer);
			setDirty(false);
		}
		return null;
	}
	
	@Override
	public BaseObject3D getSphere() {
		return sphere;
	}
}
