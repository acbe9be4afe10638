package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

/**
 * OK of the retry dialog after the camera check timed out: the check runs again.
 */
class SearchDeviceTabletActivity$21 implements DialogInterface.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$21(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.startCameraCheck();
	}
}
