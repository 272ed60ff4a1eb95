/*
 * Reads and writes single keys of one private preference file named SyvavoBiPrefs. Every accessor
 * opens the file by that name, so all of them share one store.
 */
package com.talbedor.lib.bi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The BI library's own preferences (private to the app).
 */
public class PreferencesHelper {

	private static SharedPreferences getPrefs(Context pContext) {
		return pContext.getSharedPreferences("SyvavoBiPrefs", Context.MODE_PRIVATE);
	}

	/** Null when unset. */
	public static String getStringPrefs(Context pContext, String pKey) {
		return getPrefs(pContext).getString(pKey, null);
	}

	/** 0 when unset. */
	public static long getLongPrefs(Context pContext, String pKey) {
		return getPrefs(pContext).getLong(pKey, 0L);
	}

	/** -1 when unset. */
	public static int getIntPrefs(Context pContext, String pKey) {
		// A stored -1 reads the same as a missing key.
		return getPrefs(pContext).getInt(pKey, -1);
	}

	/** A null value removes the key. */
	public static void setStringPrefs(Context pContext, String pKey, String pValue) {
		// commit writes synchronously on the calling thread, so the value is on disk when the call
		// returns. Its success flag is ignored, as in the other two setters.
		getPrefs(pContext).edit().putString(pKey, pValue).commit();
	}

	public static void setLongPrefs(Context pContext, String pKey, long pValue) {
		getPrefs(pContext).edit().putLong(pKey, pValue).commit();
	}

	public static void setIntPrefs(Context pContext, String pKey, int pValue) {
		getPrefs(pContext).edit().putInt(pKey, pValue).commit();
	}
}
