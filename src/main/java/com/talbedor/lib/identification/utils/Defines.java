package com.talbedor.lib.identification.utils;

/**
 * Defines used by SyvavoIdentification class
 */
public class Defines {

	/**
	 * Null means unset; Funcs.log treats null like false and logs nothing.
	 */
	public static Boolean debug = null;
}
