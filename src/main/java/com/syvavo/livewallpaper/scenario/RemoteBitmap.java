/*
 * Downloads an image over HTTP from the URL given at construction and decodes it into a Bitmap.
 * Each call to load stores the result in the inherited bitmap slot and returns it, or null on
 * failure.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loaded from remote URL
 * 
 */
public class RemoteBitmap extends AbstractBitmap {

	private String url = null;

	public RemoteBitmap(String url) {
		this.url = url;
	}

	@Override
	public Bitmap load(Context context) {
		// Nothing is cached: each call downloads again and overwrites the stored bitmap, with null
		// if the download or decoding fails.
		this.setBitmap(downloadBitmap());
		return getBitmap();
	}

	private Bitmap downloadBitmap() {
		InputStream is = null;
		Bitmap b = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();

			connection.setDoInput(true);
			connection.connect();
			is = connection.getInputStream();

			b = BitmapFactory.decodeStream(is);
			return b;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}
		// Reached only after a caught exception; the stream, if opened, has already been closed by
		// the finally block.
		return null;
	}

}
