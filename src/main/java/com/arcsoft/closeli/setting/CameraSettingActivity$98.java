package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.data.CameraInfoListener;
import com.arcsoft.closeli.device.DeviceManager;

/**
 * Changes reported by this camera's info: on the UI thread the thumbnail follows the camera's
 * state and the rows follow its connection (handler messages 2 and 3).
 */
class CameraSettingActivity$98 extends CameraInfoListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$98(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraUpdated(int what, String deviceId) {
        this.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                CameraSettingActivity activity = CameraSettingActivity$98.this.activity;
                if (activity.isFinishing()) {
                    return;
                }
                activity.updateThumbnailView();
                activity.handler.sendEmptyMessage(DeviceManager.isOnline(activity.camera.getSrcId()) ? 2 : 3);
            }
        });
    }
}
