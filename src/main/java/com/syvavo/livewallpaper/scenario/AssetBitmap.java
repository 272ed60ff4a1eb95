/*
 * Decodes a bitmap from the app's assets under textures/ and caches it in the base class until it
 * is recycled. On low-density screens a file listed in textures/ldpi is preferred, with
 * textures/nodpi as the fallback; every other screen reads textures/nodpi. The folder listings are
 * read once per process into static lists shared by all instances.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class AssetBitmap extends AbstractBitmap {

	protected static List ldpiFiles = null;
	protected static List nodpiFiles = null;
	private Context context = null;
	
	public AssetBitmap(String fileName, Context context) {
		this.fileName = fileName;
		this.context = context;
	}
	
	@Override
	public Bitmap load(Context context) {
		Bitmap bitmap = null;
		InputStream is = null;
		
		// A cached bitmap that has not been recycled is returned as is; otherwise the file is
		// decoded again.
		if (getBitmap() == null || getBitmap().isRecycled()) {
			String prefix;
			if (context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW) {
				prefix = "textures/ldpi/";
				if (!existsInLdpi(context, this.fileName)) {
					prefix = "textures/nodpi/";
				} 
			} else {
				prefix = "textures/nodpi/";
			}
			try {
				is = context.getAssets().open(prefix + this.fileName);
				bitmap = BitmapFactory.decodeStream(is, null, getDecodeOptions());
				setBitmap(bitmap);
				
			} catch (IOException e) {
				e.printStackTrace();
				// On a read failure the cached value, null or recycled, is what comes back.
				bitmap = getBitmap();
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {

					}
				}
			}
		} else {
			bitmap = getBitmap();
		}
		return bitmap;
	}

	protected static boolean existsInNodpi(Context context, String file) {
		if (nodpiFiles == null) {
			try {
				nodpiFiles = Arrays.asList(context.getAssets().list("textures/nodpi"));
			} catch (IOException e) {
			}
		}

		return nodpiFiles.contains(file);
	}
	
	protected static boolean existsInLdpi(Context context, String file) {
		if (ldpiFiles == null) {
			try {
				ldpiFiles = Arrays.asList(context.getAssets().list("textures/ldpi"));
			} catch (IOException e) {
			}
		}
		
		return ldpiFiles.contains(file);
	}
	
}
