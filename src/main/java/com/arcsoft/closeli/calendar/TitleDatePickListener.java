/*
 * Opens a DateSelectDialog on a title tap, preset to the activity's currentTime, with a cancel
 * button labelled from btn_cancel.
 */
package com.arcsoft.closeli.calendar;

import android.view.View;

import com.arcsoft.closeli.widget.DateSelectDialog;
import com.closeli.cotcloud.aws.R;

class TitleDatePickListener implements android.view.View.OnClickListener {
	final MonthActivity activity;

	TitleDatePickListener(MonthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Year, month and monthDay are passed straight from currentTime. A confirmed date is
		// handled by DateSetListener, which is built around this listener.
		DateSelectDialog datePickerDialog = new DateSelectDialog(
				activity, new DateSetListener(this),
				activity.currentTime.year, activity.currentTime.month,
				activity.currentTime.monthDay);
		datePickerDialog.setButton2(activity.getResources().getString(R.string.btn_cancel), 
                new CancelClickListener(this, datePickerDialog));
		datePickerDialog.show();
	}
}
