/*
 * Runnable that shows the set_wifi_failed info dialog on the activity reached through the
 * enclosing task's receiver field.
 */
package com.arcsoft.ipcameratablet;

import com.closeli.cotcloud.aws.R;

class SearchDeviceTabletActivity$1$1$1 implements Runnable {
	final SearchDeviceTabletActivity$1$1 task;

	SearchDeviceTabletActivity$1$1$1(SearchDeviceTabletActivity$1$1 task) {
		this.task = task;
	}

	public void run() {
		SearchDeviceTabletActivity.showInfoDialog(task.receiver.activity,
				task.receiver.activity.getString(R.string.set_wifi_failed));
	}
}
