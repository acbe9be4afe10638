/*
 * Background check that the first camera found in this setup now appears in the account's device
 * list. PurchaseManager.getDeviceList(true) is searched for an entry whose sDeviceID contains the
 * first discovered srcId. On a match, an AddCamera broadcast carries that entry's details, the
 * main screen opens and step 6 is tracked. A missing match, an exception or an empty list instead
 * posts the timeout dialog to the UI handler. That dialog appears only when reportTimeout is set
 * and the thread was not interrupted.
 */
package com.arcsoft.ipcameratablet;

import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.discovery.DeviceItem;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.esd.DeviceInfo;
import com.closeli.cotcloud.aws.R;

import java.util.LinkedHashMap;

/**
 * camera check
 */
class SearchDeviceTabletActivity$6$1 implements Runnable {
	final SearchDeviceTabletActivity$6 task;

	SearchDeviceTabletActivity$6$1(SearchDeviceTabletActivity$6 task) {
		this.task = task;
	}
	
	public void run() {
		try {
			LinkedHashMap<String, DeviceInfo> deviceMap = PurchaseManager.getDeviceList(true);
			// An interrupt raised while the list was being fetched stops the run here, before any
			// broadcast or dialog.
			if (Thread.currentThread().isInterrupted()) {
				Logger.info("SearchDeviceActivity", String.format("checkCameraListInThread, interrupted=[%s]", Thread.currentThread().isInterrupted()));
				return;
			}
			if (deviceMap != null) {
				for (DeviceInfo info : deviceMap.values()) {
					// Only devices.get(0) is compared, so a match is tried only when at least one
					// camera was found; null entries are skipped.
					if (info != null && task.activity.devices != null && task.activity.devices.size() > 0) {
						// Matching is a case-insensitive substring test, for example sDeviceID
						// "ABC-CAM01" matches srcId "cam01".
						if (info.sDeviceID.toLowerCase().contains(task.activity.devices.get(0).srcId.toLowerCase())) {
							Intent intent = new Intent("com.closeli.cotcloud.aws.AddCamera");
							intent.putExtra("com.closeli.cotcloud.aws.src", info.sDeviceID);
							intent.putExtra("com.closeli.cotcloud.aws.Title", info.sDeviceName);
							intent.putExtra("com.closeli.cotcloud.aws.did", info.sDid);
							intent.putExtra("com.closeli.cotcloud.aws.feature", info.sComment);
							intent.putExtra("com.closeli.cotcloud.aws.DvrServiceId", info.iServiceID);
							intent.putExtra("com.closeli.cotcloud.aws.DvrServiceName", info.sServiceName);
							intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
							// ConfigResult true marks the camera as configured for receivers of
							// AddCamera; the main screen opens right after.
							task.activity.sendBroadcast(intent);
							task.activity.openMainScreen();
							
							StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step6);
							// Returning here skips the timeout handling below.
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the fetch or the matching falls through to the timeout handling
			// instead of ending the run.
			e.printStackTrace();
		}
		// No dialog when the caller did not ask for timeout reporting or when the thread was
		// interrupted after the loop.
		if (!task.reportTimeout || Thread.currentThread().isInterrupted()) {
			return;
		}
		// Progress and dialog calls are posted to uiHandler so they run on that handler's thread
		// rather than on this worker.
		task.activity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step6);
				
				task.activity.dismissProgress();
				SearchDeviceTabletActivity.showConfirmDialog(task.activity,
						task.activity.getString(R.string.adhoc_timeout));
			}
		});
	}
}
