package com.talbedor.lib.lwpbi.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * A bunch of useful methods
 */
public class Funcs {

    /**
     * Debug log, shown only when the token library's debug mode is on.
     */
    public static void log(String msg) {
        Boolean debug = com.talbedor.lib.token.utils.Defines.debugEnabled;
        if (debug != null && debug) {
            Log.d("SyvavoLwpBiLib", msg);
        }
    }

    /**
     * Local midnight at the start of the date's day.
     */
    public static Date truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * True when both dates fall on the same local calendar day.
     */
    public static boolean isSameDay(Date first, Date second) {
        Calendar one = Calendar.getInstance();
        one.setTime(first);
        Calendar two = Calendar.getInstance();
        two.setTime(second);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Gson for the computed times, one per day: dates are written as days, "2013-01-31".
     */
    public static Gson createGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    }
}
