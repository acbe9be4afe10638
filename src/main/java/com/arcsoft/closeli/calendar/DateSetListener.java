/*
 * The picked date goes on a copy of the calendar's current time, which keeps its time zone. The
 * month from the picker is 0-based like Time.month.
 */
package com.arcsoft.closeli.calendar;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.widget.DatePicker;

/**
 * Date picked in the title's date picker: the calendar moves to that date.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final TitleDatePickListener listener;

    DateSetListener(TitleDatePickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Time time = new Time(listener.activity.currentTime);
        time.set(dayOfMonth, monthOfYear, year);
        // normalize recomputes derived fields such as weekDay before the activity moves.
        time.normalize(true);
        listener.activity.onDateChanged(time, true);
    }
}
