package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralnevan.sdk.wi.WakefulIntentService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The text form in which the SDK keeps the times its alarms work from (ISO 8601, as the server's dates).
 * Handed to the alarm scheduling with the alarm services, it has no alarm of its own.
 */
public class AlarmTimeFormat implements WakefulIntentService.AlarmListener {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * @param date a time
     * @return its text form
     */
    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }

    /**
     * @param text a time in the form {@link #format(Date)} gives
     * @return the time
     * @throws ParseException when the text is not in that form
     */
    public static Calendar parse(String text) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(text));
        return calendar;
    }

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        // no alarm of its own
    }

    @Override
    public void sendWakefulWork(Context context) {
        // no work of its own
    }
}
