/*
 * Draws a square icon plane using frame 0 of texture 0. createPlane takes the plane's side from a
 * height percentage of SceneDimensions, which are either flat or depth-based, and can repeat the
 * texture vertically. It places the plane by converting the engine's X and Y to scene units. When
 * one of the listed launcher packages is installed on API 14 or later, the plane is lowered by
 * toSceneY(7).
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

public class GLIconGraphicEngine2D extends GLPlaneGraphicEngine {

	public GLIconGraphicEngine2D(Context ctx, String name) {
		super(ctx, name);
	
	}
	
	@Override
	protected void createPlane(float heightPercent, float unusedHeight, int tiling, float ratio) {
		
		// Texture 0 is selected here regardless of any earlier choice, and it needs at least one
		// frame.
		selectTexture( 0);
		AbstractBitmap bitmap = getTexture().getFrame(0);

		
		SceneDimensions sd = null;
		
		// A flat layout uses screen-based dimensions. Otherwise the dimensions depend on the Z
		// position and ratio, and calculate() must run before any height is read.
		if (flatLayout)
			sd = new SceneDimensions(getContext());
		else {
			sd = new SceneDimensions(getContext(), 60/*ANGLE*/, getPositionZ(), ratio);
			sd.calculate();
		}
		
		float height = sd.getHeight(heightPercent);

		System.out.println("Icon Height:"+String.valueOf(height));
			
		
		int repeatVertical = 1;
		// When tiling is 1, the texture tiles vertically. A height of 300 with a bitmap width of 128
		// gives ceil(2.34) = 3 repeats.
		if (tiling == 1) 
			repeatVertical = (int)Math.ceil(height / bitmap.getBitmap(getContext()).getWidth());
		
		// Width and height are both the computed height, so the icon is square; fractions are
		// truncated, so 300.7 gives 300.
		simplePlane = new SimplePlane((int)height, (int)height,1,repeatVertical,1);
		
		simplePlane.setName(getEngineName());
		
		if (hasLauncherInstalled(getContext())) {
			simplePlane.setX(sd.toSceneX(getPositionX()));
			// The shift is the converted value toSceneY(7), not a raw 7.
			simplePlane.setY(sd.toSceneY(getPositionY()) - sd.toSceneY(7));
			simplePlane.setZ(getPositionZ());
		} else {
			simplePlane.setX(sd.toSceneX(getPositionX()));
			simplePlane.setY(sd.toSceneY(getPositionY()));
			simplePlane.setZ(getPositionZ());
		}

	}	
	
	
	
    protected boolean hasLauncherInstalled(Context context) {
    	
    	boolean retVal = false;
    	
    	// Below API 14 no package is queried, and the result is false.
    	if (Build.VERSION.SDK_INT >= 14) {
    		retVal = (
    				isPackageInstalled("com.android.launcher", context)
    				|| isPackageInstalled("com.android.launcher2", context)
    				|| isPackageInstalled("com.teslacoilsw.launcher", context) 
    				|| isPackageInstalled("com.cyanogenmod.trebuchet", context)
    				);
    	}
    	
    	return retVal;
    }
    
    protected boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        // Flags of 0 ask for basic info only; a missing package throws NameNotFoundException,
	        // which becomes false.
	        pm.getPackageInfo(packagename, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}

}
