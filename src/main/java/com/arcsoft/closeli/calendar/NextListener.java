package com.arcsoft.closeli.calendar;

import android.text.format.Time;
import android.view.View;

/**
 * Next-month button: moves the calendar one month on, to the first of that month.
 */
class NextListener implements View.OnClickListener {
    final MonthActivity activity;

    NextListener(MonthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Time time = new Time(activity.currentTime);
        time.monthDay = 1;
        time.month += 1;
        time.normalize(true);
        activity.onDateChanged(time, true);
    }
}
