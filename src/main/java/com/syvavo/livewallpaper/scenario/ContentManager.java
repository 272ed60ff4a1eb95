/*
 * Holds the given renderer and a new empty HashMap cache; the Context argument is not kept.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import java.util.HashMap;

public class ContentManager {
	protected HashMap cache;
	protected GLGenericRenderer renderer;

	public ContentManager(Context context, GLGenericRenderer renderer) {
		this.renderer = renderer;
		this.cache = new HashMap();
	}
}
