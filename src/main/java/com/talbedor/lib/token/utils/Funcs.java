package com.talbedor.lib.token.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Generic helper functions.
 */
public class Funcs {

    /**
     * Log a string to logcat.
     * Display logs only if debug mode is enabled.
     *
     * @param stg : log that will be printed.
     */
    public static void log(String stg){
        // debugEnabled is null until initDebug() runs, so messages logged before that are dropped.
        if(Defines.debugEnabled != null && Defines.debugEnabled){
            Log.d("SyvavoTokenLib", stg);
        }
    }

    /**
     * Read an inputstream and return it in string format.
     *
     * @param isReader
     *
     * @return string present in inputstream
     *
     * @throws IOException
     */
    public static String readAll(InputStreamReader isReader) throws IOException {

        BufferedReader rd = new BufferedReader(isReader);
        StringBuilder result = new StringBuilder();
        // readLine() strips line endings, so lines are joined with no separator: "a\nb" becomes
        // "ab". An empty stream gives "". The reader is not closed here.
        String line = rd.readLine();

        while(line != null){
            result.append(line);
            line = rd.readLine();
        }

        return result.toString();
    }
}
