/*
 * Graphic engine whose load adds nothing to the scene and whose onUpdate returns null each time,
 * so it draws nothing and reports no state.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

public class GLMD2Engine extends GraphicEngine {

	public GLMD2Engine(Context ctx, String name) {
		super(ctx, name);
		
	}
	
	@Override
	public void load(Context context, GLGenericRenderer surface) {

	}
	
	@Override
	public State onUpdate(Context context,
			GLGenericRenderer surface, float timeFactor) {
		return null;
		
	}
	
}
