package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.utils.FileUtils;

import java.util.ArrayList;

/**
 * Turns the bitmap names of a texture into bitmaps, in order. A name is an http(s) address, a
 * drawable of the app, a downloaded file in bitmap/ (as given, or with .png or .jpg added), or else
 * an asset in textures/.
 */
public class PictureFactory {

	public static ArrayList<AbstractBitmap> createPictures(Context context, ArrayList bitmapNames) {
		ArrayList<AbstractBitmap> pictures = new ArrayList<AbstractBitmap>(bitmapNames.size());
		for (Object item : bitmapNames) {
			pictures.add(createPicture(context, (String) item));
		}
		return pictures;
	}

	private static AbstractBitmap createPicture(Context context, String name) {
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return new RemoteBitmap(name);
		}
		if (context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + name, null, null) != 0) {
			return new ResourceBitmap(name);
		}
		String[] files = { name, name + ".png", name + ".jpg" };
		for (String file : files) {
			if (FileUtils.bitmapExists(context, file)) {
				return new ExternalBitmap(FileUtils.getBitmapPath(context, file));
			}
		}
		return new AssetBitmap(name, context);
	}
}
