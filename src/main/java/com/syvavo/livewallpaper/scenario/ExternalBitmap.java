package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loaded from a file (a downloaded or generated bitmap)
 * 
 */
public class ExternalBitmap extends AbstractBitmap {

	private String path = null;

	public ExternalBitmap(String path) {
		this.path = path;
		this.fileName = path;
	}

	/**
	 * Null when the file is missing or cannot be decoded.
	 */
	@Override
	public Bitmap load(Context context) {
		if (getBitmap() == null || getBitmap().isRecycled()) {
			setBitmap(BitmapFactory.decodeFile(path, getDecodeOptions()));
		}
		return getBitmap();
	}
}
