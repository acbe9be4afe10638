package com.arcsoft.closeli.calendar;

import android.text.format.Time;

/**
 * Told when the calendar moves to another date (another month, today, a picked date).
 */
public interface DateChangeListener {
    void onDateChanged(Time time, boolean animation);
}
