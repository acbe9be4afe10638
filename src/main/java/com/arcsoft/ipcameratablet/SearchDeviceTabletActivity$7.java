package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.cloud.DownloadCallback;

/**
 * The base of the callback that receives the account's devices.xml (downloadDeviceConfig). It
 * holds the activity, so the upload callback it starts (SearchDeviceTabletActivity$7$1) reaches
 * the screen through it.
 */
abstract class SearchDeviceTabletActivity$7 implements DownloadCallback {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$7(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}
}
