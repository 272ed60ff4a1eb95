/*
 * Shows a six-faced skybox built from the engine's current bitmap set, falling back to the first
 * set when none is selected. Both initialize and loadCubeTextures first release whatever skybox
 * the renderer already holds: its textures leave the texture manager, their bitmaps are recycled
 * and the bitmap set is released. Six bitmaps are then decoded and passed to the renderer as the
 * new skybox faces. Tilt input reaches onTilt but changes nothing.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.util.ArrayList;

import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Cube;

public class GLSkyBox extends GraphicEngine
{
	public GLSkyBox(Context context, String type)
	{
		super(context, type);
	}
	
	@Override
	public void initialize(Context context, GLGenericRenderer renderer)
	{
		// initialize never replaces a set that was already chosen; it only picks index 0 when no
		// set is selected.
		if(getBitmapSet() == null) selectBitmapSet(0);
		loadCubeTextures(context, renderer);
	}
	
	/**
	 * Has an empty body, so the tilt readings forwarded by GLSkyBoxSensorEvent leave the view
	 * unchanged.
	 */
	public void onTilt(float pitch, float roll, float azimuth, long timeDelta)
	{
	}
	
	@Override
	public void dispose(Context context, GLGenericRenderer renderer)
	{
		// Release the textures of the current skybox.
		Cube cube = renderer.getSkybox();
		// Before the first skybox is set there is nothing to release, so the cleanup is skipped.
		if(cube != null)
		{
			AMaterial material = cube.getMaterial();
			if(material != null)
			{
				ArrayList<TextureInfo> textures = material.getTextureInfoList();
				// Textures are removed from the manager before their bitmaps are recycled.
				renderer.getTextureManager().removeTextures(textures);
				for(TextureInfo texture : textures)
				{
					Bitmap[] bitmaps = texture.getTextures();
					for(Bitmap bitmap : bitmaps)
					{
						if(bitmap != null)
						{
							bitmap.recycle();
						}
					}
				}
				
				// The set is released only when the cube had a material.
				getBitmapSet().release(context);
			}
		}
	}
	
	public void loadCubeTextures(Context context, GLGenericRenderer renderer)
	{
		// Release the textures of the current skybox.
		Cube cube = renderer.getSkybox();
		if(cube != null)
		{
			AMaterial material = cube.getMaterial();
			if(material != null)
			{
				ArrayList<TextureInfo> textures = material.getTextureInfoList();
				renderer.getTextureManager().removeTextures(textures);
				for(TextureInfo texture : textures)
				{
					Bitmap[] bitmaps = texture.getTextures();
					for(Bitmap bitmap : bitmaps)
					{
						if(bitmap != null)
						{
							bitmap.recycle();
						}
					}
				}
				
				getBitmapSet().release(context);
			}
		}
		
		// Build the skybox from the six faces of the current bitmap set.
		ArrayList<AbstractBitmap> bitmaps = getBitmapSet().getBitmaps();
		// Entries 0 to 5 of the set become the six faces in list order, so the set must hold at
		// least six bitmaps or get throws IndexOutOfBoundsException.
		renderer.setSkybox(bitmaps.get(0).decodeBitmap(context),
				bitmaps.get(1).decodeBitmap(context),
				bitmaps.get(2).decodeBitmap(context),
				bitmaps.get(3).decodeBitmap(context),
				bitmaps.get(4).decodeBitmap(context),
				bitmaps.get(5).decodeBitmap(context));
	}
}
