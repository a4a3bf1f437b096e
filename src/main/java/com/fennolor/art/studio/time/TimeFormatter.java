/*
 * Formats millisecond timestamps for display, either as a 24-hour clock time or as a day-level
 * relative phrase followed by that time.
 */
package com.fennolor.art.studio.time;

import android.content.Context;
import android.text.format.DateUtils;

import cas.emoji.background.editor.R;

import java.util.Calendar;

public class TimeFormatter {
    public static String formatTime(long dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Zero-padded hour and minute in the default time zone, so 9:05 in the morning gives
        // "09:05".
        return String.format("%02d:%02d", hour, minute);
    }

    public static String formatRelativeTime(Context context, long dateTime) {
        long now = System.currentTimeMillis();
        // Times from today show only the clock time. Other days put the relative phrase and the
        // localized R.string.at word in front of it.
        if (DateUtils.isToday(dateTime)) {
            return formatTime(dateTime);
        } else {
            // The minimum resolution is one day, so the span is never given in hours or minutes.
            return DateUtils.getRelativeTimeSpanString(dateTime, now,
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR).toString()
                    + " " + context.getString(R.string.at) + " " + formatTime(dateTime);
        }
    }
}
