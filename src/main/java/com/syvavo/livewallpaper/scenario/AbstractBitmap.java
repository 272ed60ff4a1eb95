/*
 * Base for lazily decoded bitmaps: subclasses implement load, and both getBitmap(Context) and
 * decodeBitmap just call it. The decoded bitmap sits in a private field behind getBitmap and
 * setBitmap; recycle frees it and clears the field so the next load decodes again.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class AbstractBitmap {

	protected String fileName = "";
	/**
	 * Shared by every instance; getDecodeOptions builds it once with density scaling off and
	 * 32-bit ARGB pixels.
	 */
	public static BitmapFactory.Options decodeOptions = null;
	
	private Bitmap bitmap = null;

	protected AbstractBitmap() {
		bitmap = null;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	protected BitmapFactory.Options getDecodeOptions() {
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inScaled = false;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		return decodeOptions;
	}
	
	public abstract Bitmap load(Context context);

	public Bitmap getBitmap(Context context) {
		return load(context);
	}

	public Bitmap decodeBitmap(Context context) {
		return load(context);
	}
	
	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
	
	public int getResId(Context context) {
		return 0;
	}
}
