/*
 * Listens for video broadcasts on behalf of MonthActivity and acts only when the broadcast's
 * device id equals the activity's macId.
 */
package com.arcsoft.closeli.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChangeReceiver extends BroadcastReceiver {
	final MonthActivity activity;

	ChangeReceiver(MonthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.closeli.cotcloud.aws.videochanged")) {
			String macId = intent.getStringExtra("com.closeli.cotcloud.aws.devid");
			// A change refreshes the visible page in place, without switching pages.
			if (activity.macId.equals(macId)) {
					MonthView monthView = (MonthView) activity.switcher.getCurrentView();
					monthView.refresh();
					monthView.requestFocus();
			}
		} else if (action.equals("com.closeli.cotcloud.aws.videocompleted")) {
			String macId = intent.getStringExtra("com.closeli.cotcloud.aws.devid");
			if (activity.macId.equals(macId)) {
				// A completion rebuilds the calendar through onDateChanged at the current time
				// with no animation, which flips to the other page after refreshing it.
				activity.onDateChanged(activity.currentTime, false);
			}
		}
	}
}
