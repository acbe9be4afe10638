package com.arcsoft.closeli.calendar;

import android.view.View;

/**
 * The back title of the calendar bar: leaves the calendar.
 */
class CalendarTitleListener implements View.OnClickListener {
    final MonthActivity activity;

    CalendarTitleListener(MonthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
