/*
 * Turns Unix timestamps in seconds into calendar fields and clock text in the device's default
 * time zone, and turns two "yyyy-MM-dd" strings into an elapsed-days phrase. The three field
 * getters share one seconds-to-Calendar conversion.
 */
package com.symetix.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parts and texts for post times. Timestamps are Unix times in seconds.
 */
public class TimeStampFormatter {

    private static Calendar toCalendar(String timestamp) {
        Calendar calendar = Calendar.getInstance();
        // Whitespace is trimmed before parsing, and a non-numeric string throws
        // NumberFormatException. Seconds become milliseconds here, so 1 becomes 1000.
        calendar.setTimeInMillis(Long.parseLong(timestamp.trim()) * 1000L);
        return calendar;
    }

    public static int getDay(String timestamp) {
        return toCalendar(timestamp).get(Calendar.DAY_OF_MONTH);
    }

    /** 1-based month. */
    public static int getMonth(String timestamp) {
        return toCalendar(timestamp).get(Calendar.MONTH) + 1;
    }

    public static int getYear(String timestamp) {
        return toCalendar(timestamp).get(Calendar.YEAR);
    }

    public static String getTimeInAMandPmFromTimestamp(long timestamp) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timestamp * 1000L));
    }

    /** Days from date to today, both "yyyy-MM-dd", as e.g. "3 days ago". */
    public static String getNumbersOfDays(String today, String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            long diff = format.parse(today).getTime() - format.parse(date).getTime();
            // Rounding absorbs 23- or 25-hour days around clock changes. Two days is 172800000 ms,
            // which gives 2.
            long days = Math.round(diff / (24 * 60 * 60 * 1000.0));
            return days == 1 ? "1 day ago" : days + " days ago";
        } catch (ParseException e) {
            // Unparseable input comes back as the date string unchanged.
            return date;
        }
    }
}
