package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.UploadCallback;

import java.io.File;

/**
 * Receives the result of uploading the rewritten device file (temp.xml). Either way setup ends on
 * the main screen; a failed upload first shows the generic failure toast
 * (SearchDeviceTabletActivity$7$1$2).
 */
class SearchDeviceTabletActivity$7$1 implements UploadCallback {
	final SearchDeviceTabletActivity$7 downloadCallback;
	final File file;

	SearchDeviceTabletActivity$7$1(SearchDeviceTabletActivity$7 downloadCallback, File file) {
		this.downloadCallback = downloadCallback;
		this.file = file;
	}

	public void onUploadComplete(int code) {
		SearchDeviceTabletActivity activity = downloadCallback.activity;
		activity.dismissProgress();
		if (code != 0) {
			Logger.error("SearchDeviceActivity", "Upload " + file.getName() + " failed: " + code);
			activity.runOnUiThread(new SearchDeviceTabletActivity$7$1$2(this));
		}
		activity.openMainScreen();
	}
}
