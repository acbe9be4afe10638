package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

/**
 * "Search again" of the search failure dialog: on the Wi-Fi screen the cameras are asked for
 * their networks again, on any other screen a new search starts.
 */
class SearchDeviceTabletActivity$14 implements DialogInterface.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$14(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (activity.currentMode == activity.modeWifi) {
			activity.loadWifiList();
		} else {
			activity.uiHandler.sendEmptyMessage(activity.firstIndex);
		}
	}
}
