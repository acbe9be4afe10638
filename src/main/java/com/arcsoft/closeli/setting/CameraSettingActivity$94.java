package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.update.CameraCheckCallback;

/**
 * Firmware check results: on the UI thread the details row marks a new version, the rows follow
 * the update state and the update prompt is offered.
 */
class CameraSettingActivity$94 extends CameraCheckCallback {
    final CameraSettingActivity activity;

    CameraSettingActivity$94(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result, Object data) {
        this.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                CameraSettingActivity activity = CameraSettingActivity$94.this.activity;
                if (activity.isFinishing()) {
                    return;
                }
                activity.cameraDetailsItem.setNewFlag(activity.camera.hasFirmwareUpdate());
                activity.updateControlsByVersion();
                activity.showUpdateDialog();
            }
        });
    }
}
