package com.arcsoft.ipcameratablet;

import android.view.View;

/**
 * The refresh button: on the Wi-Fi screen the cameras are asked for their networks again, on any
 * other screen a new search starts.
 */
class SearchDeviceTabletActivity$27 implements View.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$27(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.currentMode == activity.modeWifi) {
			activity.loadWifiList();
		} else {
			activity.uiHandler.sendEmptyMessage(activity.firstIndex);
		}
	}
}
