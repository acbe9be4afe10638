/*
 * Broadcast receiver that finishes the settings screen when an UpdateCameraFirmware broadcast
 * names this camera's source id.
 */
package com.arcsoft.closeli.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class CameraSettingActivity$95 extends BroadcastReceiver {
    final CameraSettingActivity activity;
    CameraSettingActivity$95(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Null or empty actions are ignored, and actions are compared without regard to case.
        if (!TextUtils.isEmpty(action)) {
            if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraFirmware")) {
                String cameraSrc = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                // equalsIgnoreCase is called on the activity's own id, so a missing src extra just
                // fails the match and the screen stays open.
                if (this.activity.camera.getSrcId().equalsIgnoreCase(cameraSrc)) {
                    this.activity.finish();
                }
            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.updatefaceimprove")) {
            }
        }
    }
}
