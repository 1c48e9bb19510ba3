/*
 * Formats the server's timestamps for display. format parses the text with the fixed server
 * pattern, writes it back with the requested pattern in the app's locale, and returns the input
 * unchanged when parsing fails. getTime and getDateTime follow the device's 24-hour or 12-hour
 * clock setting.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.melralor.appcore.core.MelralorApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the dates that the server sends as "yyyy-MM-dd HH:mm:ss". A date that cannot be read is
 * shown as it came.
 */
public class MelralorDate {

    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date getDateFormatted(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        // A fixed locale keeps the reading of the server's numeric text independent of the device
        // locale.
        return new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(date);
    }

    public static String getDate(Context context, String date) {
        // For example, "2015-03-07 14:05:00" becomes "7 Mar 2015" in an English app locale.
        return format(date, "d MMM yyyy");
    }

    public static String getDate(Context context, String date, String pattern) {
        return format(date, pattern);
    }

    /**
     * The time in 24 or 12 hours, as the device is set.
     */
    public static String getTime(Context context, String date) {
        return format(date, timePattern(context));
    }

    public static String getDateTime(Context context, String date) {
        return format(date, "d MMM yyyy " + timePattern(context));
    }

    private static String timePattern(Context context) {
        // For 14:05 this gives "14:05", or "2:05 PM" in an English locale.
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
    }

    private static String format(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, MelralorApplication.getAppLocale()).format(getDateFormatted(date));
        } catch (ParseException e) {
            // A null or unreadable date is returned exactly as given, so a null input yields null.
            return date;
        }
    }
}
