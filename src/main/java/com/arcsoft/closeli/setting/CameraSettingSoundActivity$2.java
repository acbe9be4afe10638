package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.CameraDataListener;

/**
 * Camera data changed (for example the camera came on line or went off line): the switches are
 * enabled again from the camera's state. DeviceManager calls this on the main thread.
 */
class CameraSettingSoundActivity$2 extends CameraDataListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$2(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updaeData(boolean status, Object params) {
        if (status && !this.activity.isFinishing() && this.activity.cameraInfo != null) {
            this.activity.updateSwitches();
        }
    }
}
