package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.device.DeviceManager;

/**
 * Connection changes of this camera: the handler re-enables the rows (message 2) or disables them
 * (message 3).
 */
class CameraSettingActivity$93 extends CameraDataListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$93(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cameraChanged(String id) {
        if (this.activity.camera != null && this.activity.camera.getSrcId().equalsIgnoreCase(id)) {
            this.activity.handler.sendEmptyMessage(DeviceManager.isOnline(id) ? 2 : 3);
        }
    }
}
