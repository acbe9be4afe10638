package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

/**
 * OK of the information dialog (Wi-Fi results, setup failures): the dialog closes.
 */
class SearchDeviceTabletActivity$15 implements DialogInterface.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$15(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
