package com.arcsoft.closeli.setting;

import android.content.DialogInterface;
import android.content.Intent;

import com.arcsoft.closeli.device.DeviceManager;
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
        // The update is only started while the camera is online. Otherwise a lost-connection toast
        // is shown and the screen stays. $95 also finishes on this broadcast.
        if (DeviceManager.isOnline(this.activity.camera.getSrcId())) {
            Intent intent = new Intent("com.closeli.cotcloud.aws.UpdateCameraFirmware");
            intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
            this.activity.sendBroadcast(intent);
            this.activity.finish();
            return;
        }
        AppUtils.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.lost_connection));
    }
}
