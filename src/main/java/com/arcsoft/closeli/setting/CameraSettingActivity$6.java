/*
 * Logs an analytics event and opens the timing-snapshot settings screen. It passes the camera
 * source id, the profile's bImage status and sImageTimingLevel, and the activity's
 * imageTimingLevels.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.IPCamApplication;

class CameraSettingActivity$6 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$6(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IPCamApplication.getInstance().trackEvent("1_Settings_EnterTimingSnapshot");
        Intent clipSettingIntent = new Intent(this.activity, CameraSettingClipImagesSettingActivity.class);
        clipSettingIntent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        // These values are read from profile and imageTimingLevels at click time. The screen's
        // answer returns through onActivityResult with request code 0.
        clipSettingIntent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", this.activity.profile.bImage);
        clipSettingIntent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level", this.activity.profile.sImageTimingLevel);
        clipSettingIntent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_levles", this.activity.imageTimingLevels);
        this.activity.startActivityForResult(clipSettingIntent, 0);
    }
}
