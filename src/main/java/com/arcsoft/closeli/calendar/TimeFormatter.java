package com.arcsoft.closeli.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

/**
 * Formats the calendar title: the month and year of a time, in the user's locale.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(Context context, Time time) {
        return DateUtils.formatDateTime(context, time.toMillis(true),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }
}
