package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

/**
 * Cancel of the retry dialog after the camera check timed out: setup ends and the user goes to
 * the main screen.
 */
class SearchDeviceTabletActivity$20 implements DialogInterface.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$20(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openMainScreen();
	}
}
