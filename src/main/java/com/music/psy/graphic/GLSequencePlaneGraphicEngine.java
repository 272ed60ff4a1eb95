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
	public void a(final GLGenericRenderer renderer) {
		  super.a(renderer);
		  
		  // frames preloaded (hard coded to 107)
		  frames = new TextureInfo[107];
		  for (int i = 0; i < 106; i++ )
		  {
			  System.out.println("VVVVV CACHING ALL THE TEXTURES!");
			  int identifier = a(0).a(i).b(v());
			  System.out.println("VVVVV identifier: !" + identifier);
			  frames[i] = renderer.k().a(
				BitmapFactory.decodeResource(v().getResources(),
						identifier), false, true);
		  }
		  
		  material = new SimpleMaterial();
		  // Read with optInt, so fractional values are truncated. Defaults are 100 x 100, tiling 0
		  // and ratio 2.
		  final float width = k().optInt("width", 100);
		  final float height = k().optInt("height", 100);
		  final int tiling = k().optInt("tiling", 0);
		  final float pixelRatio = k().optInt("ratio", 2);
		  this.is2d = k().optBoolean("is2d", false);

		  // First we generate the plane object and add it to the graphic engine
		  a(width, height, tiling, pixelRatio);
		  plane.a(j());
		  plane.a(material);
		  material.a(frames[0]);
		  plane.a(frames[0]);
		  
		  a(renderer, plane);

		  if (l()) {
		   renderer.a(plane);
		  }
	}
	
	protected void a(final float width, final float height,
			final int tiling, final float pixelRatio) {
		
		b(0);
		final AbstractBitmap stream = x().a(0);

		SceneDimensions dim;
		if ( is2d )
			dim = new SceneDimensions(v());
		else
			dim = new SceneDimensions(v(), 60f, r(), pixelRatio);

		int textureTiling;
		float planeWidth = dim.a(width);
		float planeHeight = dim.b(height);
		if (tiling == 1) {
			textureTiling = (int) Math.ceil(planeWidth
					/ stream.a(v()).getWidth());
		} else {
			textureTiling = 1;
		}

		plane = new SimplePlane((int) planeWidth, (int) planeHeight, 1,
				textureTiling, 1);
		plane.b(dim.c(p()));
		plane.c(dim.d(q()));
		plane.d(r());
	}

	@Override
	public BaseObject3D a() {
		return plane;
	}

	@Override
	public void b(final GLGenericRenderer renderer) {
		a(v(), renderer, plane);
	}

	@Override
	public State a(GLGenericRenderer renderer, float drawStamp) {

		  // Advances one frame per draw call regardless of drawStamp. The modulo wraps the index:
		  // 106 is followed by 107 % 107 = 0.
		  material.j().remove(frames[(frameIndex++)%107]);
		  material.j().add(frames[(frameIndex)%107]);

		  return null;
	}
}
