/*
 * Decodes a drawable, named in the constructor, from the app's own package. It caches the resolved
 * id and the bitmap, and decodes again only once the bitmap is missing or recycled.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loaded from resources
 * 
 */
public class ResourceBitmap extends AbstractBitmap {

	private int resId = -1;
	private String name = null;

	public ResourceBitmap(String name) {
		resId = -1;
		this.name = name;
	}

	@Override
	public Bitmap load(Context context) {
		// -1 means the id is not yet resolved; a name with no match yields 0, which is cached and
		// not looked up again.
		if (resId == -1) {
			resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + name, null, null);
		}
		if (this.getBitmap() == null || this.getBitmap().isRecycled()) {
			this.setBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		}

		return getBitmap();
	}

	@Override
	public int getResId(Context context) {
		// First need to load it (caches resId if not loaded)
		load(context);
		return resId;
	}
}
