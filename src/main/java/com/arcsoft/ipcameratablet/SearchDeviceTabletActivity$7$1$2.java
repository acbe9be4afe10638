/*
 * Runnable that shows a long toast with the msg_25 string on the activity reached through the
 * enclosing upload callback's downloadCallback field.
 */
package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class SearchDeviceTabletActivity$7$1$2 implements Runnable {
	final SearchDeviceTabletActivity$7$1 callback;

	SearchDeviceTabletActivity$7$1$2(SearchDeviceTabletActivity$7$1 callback) {
		this.callback = callback;
	}

	public void run() {
		AppUtils.showLongToast(callback.downloadCallback.activity.getBaseContext(),
				callback.downloadCallback.activity.getString(R.string.msg_25));
	}
}
