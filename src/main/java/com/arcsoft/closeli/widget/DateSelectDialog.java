package com.arcsoft.closeli.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker of the recordings calendar: picks a year, month (0-11) and day and hands them
 * to the listener when confirmed.
 */
public class DateSelectDialog extends DatePickerDialog {

    public DateSelectDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }
}
