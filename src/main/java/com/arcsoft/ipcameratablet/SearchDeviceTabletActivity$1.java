package com.arcsoft.ipcameratablet;

import android.content.BroadcastReceiver;

/**
 * The base of the activity's receiver for the replies from the cameras and the login (the
 * activity's deviceReceiver). It holds the activity, so the helper threads the receiver starts
 * (SearchDeviceTabletActivity$1$1) reach the screen through it.
 */
abstract class SearchDeviceTabletActivity$1 extends BroadcastReceiver {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$1(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}
}
