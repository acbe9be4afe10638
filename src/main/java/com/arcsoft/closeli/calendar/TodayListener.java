package com.arcsoft.closeli.calendar;

import android.view.View;

/**
 * Today button: shows and selects the current day.
 */
class TodayListener implements View.OnClickListener {
    final MonthActivity activity;

    TodayListener(MonthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showToday();
    }
}
