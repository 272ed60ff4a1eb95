package com.ralnevan.sdk.logging;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class Logger {

    private static final String TAG = "RalnevanSDK";

    private Logger() {
    }

    /**
     * @param msg the message to log
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
