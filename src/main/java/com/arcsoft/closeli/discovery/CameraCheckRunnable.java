/*
 * Runs on a background thread to confirm that the first camera found during setup is now
 * registered to the signed-in account. It fetches the account's device list, and on a match
 * broadcasts an AddCamera intent with that account entry's details and closes the setup screen
 * with a result. When nothing matches or the fetch throws, it posts a retry dialog to the
 * activity's handler instead. It reaches the activity through the owning CameraCheckTask, and
 * stops without any UI change when its thread is interrupted or the task is no longer running.
 */
package com.arcsoft.closeli.discovery;

import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.esd.DeviceInfo;
import com.closeli.cotcloud.aws.R;

import java.util.LinkedHashMap;

/**
 * Checks whether the first found camera is in the device list of the current account.
 */
class CameraCheckRunnable implements Runnable {

    final CameraCheckTask task;

    CameraCheckRunnable(CameraCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            LinkedHashMap<String, DeviceInfo> checkResult = PurchaseManager.getDeviceList(true);
            // An interrupt during or before the fetch means the check was abandoned, so it returns
            // without touching the UI.
            if (Thread.currentThread().isInterrupted()) {
                Logger.info("SearchDeviceTbActivity", String.format("checkCameraListInThread, " +
                        "interrupted=[%s]", Thread.currentThread().isInterrupted()));
                return;
            }
            if (checkResult != null) {

                for (DeviceInfo deviceInfo : checkResult.values()) {
                    if (deviceInfo != null) {
                        if (task.activity.devices == null || task.activity.devices.size() <= 0) {
                            break;
                        }
                        // Matching is a case-insensitive substring test against devices.get(0)
                        // only: an account ID "PFX-AB12" matches a found camera whose srcId is
                        // "ab12". A null or empty camera list ends the loop with no match.
                        if (deviceInfo.sDeviceID.toLowerCase().contains(task.activity.devices.get(0).srcId
                                .toLowerCase())) {
                            Intent intent = new Intent("com.closeli.cotcloud.aws.AddCamera");
                            intent.putExtra("com.closeli.cotcloud.aws.src", deviceInfo.sDeviceID);
                            intent.putExtra("com.closeli.cotcloud.aws.Title", deviceInfo.sDeviceName);
                            intent.putExtra("com.closeli.cotcloud.aws.did", deviceInfo.sDid);
                            intent.putExtra("com.closeli.cotcloud.aws.feature", deviceInfo.sComment);
                            intent.putExtra("com.closeli.cotcloud.aws.DvrServiceId", deviceInfo.iServiceID);
                            intent.putExtra("com.closeli.cotcloud.aws.DvrServiceName", deviceInfo.sServiceName);
                            intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);

                            task.activity.sendBroadcast(intent);
                            // Closing with returnResult true sets RESULT_OK before finishing; the
                            // return below skips the retry path.
                            task.activity.finishAndNavigate(true);
                            StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step6);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on no match, a null list or an exception; the retry dialog is posted only while
        // the task still runs.
        if (!task.running) {
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        task.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step6);
                task.activity.dismissProgressDialog();
                task.activity.showRetryDialog(task.activity.getString(R.string.adhoc_timeout));
            }
        });
    }
}
