package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.discovery.DeviceItem;

/**
 * Hears from the device service while the screen is up. When a camera found by this search
 * reports that it is on the account while the ad hoc completed screen shows, the account check
 * runs at once instead of waiting for Next.
 */
class SearchDeviceTabletActivity$22 extends CameraDataListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$22(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAccountOnLineReceived(String srcId, boolean success) {
		if (!success || srcId == null || activity.currentMode != activity.modeAdHocDone
				|| activity.finishing) {
			return;
		}
		for (DeviceItem item : activity.devices) {
			// The account's id carries a prefix, so the found id is looked for inside it.
			if (srcId.toLowerCase().contains(item.getSrcId().toLowerCase())) {
				activity.startCameraCheck();
				return;
			}
		}
	}
}
