package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

/**
 * Cancel of the search failure dialog: the dialog closes; the refresh button stays to search
 * again later.
 */
class SearchDeviceTabletActivity$13 implements DialogInterface.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$13(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
