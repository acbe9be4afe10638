package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

import com.arcsoft.closeli.data.WifiEntry;

/**
 * OK of the dialog for the network the cameras are already on: nothing is sent, the dialog
 * closes and the list shows the network as it was.
 */
class SearchDeviceTabletActivity$8 implements DialogInterface.OnClickListener {
	final SearchDeviceTabletActivity activity;
	final WifiEntry wifi;

	SearchDeviceTabletActivity$8(SearchDeviceTabletActivity activity, WifiEntry wifi) {
		this.activity = activity;
		this.wifi = wifi;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (wifi.connected) {
			activity.refreshAdapter();
		}
	}
}
