/*
 * Opens the local storage status screen for the current camera with an SD card status extra. The
 * status comes from cSDCard when both the profile and that block exist; otherwise 1 is sent. No
 * selected-row guard runs first.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class CameraSettingActivity$33
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$33(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, CameraSettingEyePlusLocalStorageStatusActivity.class);
    intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    if ((this.activity.profile != null) && (this.activity.profile.cSDCard != null)) {
      intent.putExtra("com.closeli.cotcloud.aws.Setting_sdcard_status", this.activity.profile.cSDCard.status);
    } else {
      // Sent whenever the profile or its SD card block is missing, so the extra is always present.
      intent.putExtra("com.closeli.cotcloud.aws.Setting_sdcard_status", 1);
    }
    this.activity.startActivityForResult(intent, 0);
  }
}
