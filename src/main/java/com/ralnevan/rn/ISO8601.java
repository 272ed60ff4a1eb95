package com.ralnevan.rn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * Convert ISO 8601
 * compliant date/time strings to java.util.Date objects.
 * </p>
 *
 *
 */
public class ISO8601 {
    /**
     *
     * @param pISOText
     *            ISO8601 formatted date string.
     * @return The date based on the input ISO string
     * @throws ParseException
     *             when the date format of the ISO string is not expected.
     */
    public static Date parseDate(final String pISOText) throws ParseException {
        // A null input returns null without parsing.
        return pISOText == null ? null : parseCalendar(pISOText).getTime();
    }

    /**
     * Changes the ISO string to a calendar type.
     *
     * @param pISOText
     *            the ISO String.
     * @return the calendar based on the ISO string.
     * @throws ParseException
     *             when the date format of the ISO string is not expected.
     */
    public static Calendar parseCalendar(final String pISOText) throws ParseException {
        if (pISOText == null) {
            return null;
        }

        // Expects a numeric offset after the seconds, for example 2012-05-01T13:45:00+0000. Input
        // that does not match throws ParseException.
        final String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";

        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        final Date date = sdf.parse(pISOText);

        // The Calendar uses the default time zone. It holds the same instant as the parsed date.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
