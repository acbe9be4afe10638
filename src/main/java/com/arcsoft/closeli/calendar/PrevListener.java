package com.arcsoft.closeli.calendar;

import android.text.format.Time;
import android.view.View;

/**
 * Previous-month button: moves the calendar one month back, to the first of that month.
 */
class PrevListener implements View.OnClickListener {
    final MonthActivity activity;

    PrevListener(MonthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Time time = new Time(activity.currentTime);
        time.monthDay = 1;
        time.month -= 1;
        time.normalize(true);
        activity.onDateChanged(time, true);
    }
}
