package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$89 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$89(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cleared so the activity no longer holds a dismissed dialog.
        this.activity.updateDialog = null;
        // The update is only started while the camera is online; it runs off the main thread and
        // ends with the UpdateCameraFirmware broadcast. Otherwise a lost-connection toast is shown
        // and the screen stays.
        if (DeviceManager.isOnline(this.activity.camera.getSrcId())) {
            final CameraInfo camera = this.activity.camera;
            new Thread(() -> CameraCheckClient.updateFirmware(camera)).start();
            this.activity.finish();
            return;
        }
        AppUtils.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.lost_connection));
    }
}
