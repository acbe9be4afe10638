package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.discovery.DeviceItem;
import com.arcsoft.closeli.utils.BackgroundTask;

/**
 * Started when a found camera is tapped on the camera grid and the screen moves on: it gives the
 * cameras SETTLE_MILLIS to finish answering the search, then redraws the list the next screen
 * shows.
 */
class SearchDeviceTabletActivity$24$1 extends BackgroundTask<Void, Integer, Boolean> {
	static final long SETTLE_MILLIS = 2000L;

	final SearchDeviceTabletActivity activity;
	final DeviceItem item;

	SearchDeviceTabletActivity$24$1(SearchDeviceTabletActivity activity, DeviceItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Thread.sleep(SETTLE_MILLIS);
		} catch (InterruptedException e) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	@Override
	protected void onPostExecute(Boolean settled) {
		if (settled.booleanValue() && !activity.isFinishing() && activity.adapter != null) {
			activity.refreshAdapter();
		}
	}
}
