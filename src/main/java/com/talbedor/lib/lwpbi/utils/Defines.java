package com.talbedor.lib.lwpbi.utils;

import android.content.Context;

/**
 * State of the SyvavoLwpBi library.
 */
public class Defines {

    /** Null until initialize() has run; SyvavoLwpBi.init() sets the library up only while it is null. */
    public static Boolean initialized = null;

    public static void initialize(Context context) {
        initialized = true;
    }
}
