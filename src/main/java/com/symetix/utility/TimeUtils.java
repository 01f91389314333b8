/*
 * Renders millisecond durations as a spelled-out day, hour, minute and second phrase. It renders
 * millisecond instants as day headers, numeric day ids and clock times in the default time zone.
 */
package com.symetix.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat time texts. All arguments are in milliseconds.
 */
public class TimeUtils {

    public static String millisToLongDHMS(long duration) {
        // Each unit is divided out and subtracted in turn, so 90061000 ms gives 1 day, 1 hour, 1
        // minute, 1 second.
        long days = duration / (24 * 60 * 60 * 1000L);
        duration -= days * 24 * 60 * 60 * 1000L;
        long hours = duration / (60 * 60 * 1000L);
        duration -= hours * 60 * 60 * 1000L;
        long minutes = duration / (60 * 1000L);
        duration -= minutes * 60 * 1000L;
        long seconds = duration / 1000L;

        StringBuilder text = new StringBuilder();
        appendUnit(text, days, "day");
        appendUnit(text, hours, "hour");
        appendUnit(text, minutes, "minute");
        appendUnit(text, seconds, "second");
        // When every unit is zero, as for durations under one second, this text is returned.
        return text.length() == 0 ? "0 seconds" : text.toString();
    }

    private static void appendUnit(StringBuilder text, long value, String unit) {
        if (value > 0) {
            if (text.length() > 0) {
                text.append(", ");
            }
            // Units of zero are skipped. A comma precedes every unit after the first one shown,
            // and values over 1 take a plural s.
            text.append(value).append(" ").append(unit).append(value > 1 ? "s" : "");
        }
    }

    /** Header text of a chat day, e.g. "March 5". */
    public static String getDate(long milliseconds) {
        return new SimpleDateFormat("MMMM d", Locale.getDefault()).format(new Date(milliseconds));
    }

    /** The same id for every time of one day: yyyyMMdd. */
    public static long getDateAsHeaderId(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        // Calendar months count from 0, hence the +1. Day 5 of March gives year*10000 + 305, so
        // the ids sort in day order.
        return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getTime(long milliseconds) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }
}
