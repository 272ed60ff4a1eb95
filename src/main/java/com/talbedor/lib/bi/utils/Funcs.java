package com.talbedor.lib.bi.utils;

import android.util.Log;

import com.talbedor.lib.token.utils.Defines;

/**
 * Generic helper functions.
 */
public class Funcs {

	/**
	 * Debug log, shown only when the token library's debug mode is on (BI shares its Defines).
	 */
	public static void d(String stg) {
		if (Defines.debugEnabled != null && Defines.debugEnabled) {
			Log.d("SyvavoBiLib", stg);
		}
	}
}
