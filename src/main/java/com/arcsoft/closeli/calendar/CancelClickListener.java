package com.arcsoft.closeli.calendar;

import android.content.DialogInterface;

import com.arcsoft.closeli.widget.DateSelectDialog;

/**
 * Cancel button of the title's date picker: closes the picker and leaves the date as it was.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final TitleDatePickListener listener;
    final DateSelectDialog dialog;

    CancelClickListener(TitleDatePickListener listener, DateSelectDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
