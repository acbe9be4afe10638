/*
 * Logs an analytics event and opens CameraSettingClipImagesActivity for the camera's source id,
 * expecting a result with request code 0.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.IPCamApplication;

class CameraSettingActivity$7 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$7(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IPCamApplication.getInstance().trackEvent("1_Settings_ViewTimingSnapshot");
        Intent intent = new Intent(this.activity, CameraSettingClipImagesActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        this.activity.startActivityForResult(intent, 0);
    }
}
