package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

/**
 * OK of the login result message: the dialog closes and the user stays on the screen to try
 * again.
 */
class SearchDeviceTabletActivity$19 implements DialogInterface.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$19(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
