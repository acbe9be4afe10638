/*
 * Opens the C20 local storage status screen for the current camera, passing only its source id,
 * and waits for a result under request code 0. No selected-row guard runs first.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class CameraSettingActivity$2
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$2(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, CameraSettingHemuC20LocalStorageStatusActivity.class);
    intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    this.activity.startActivityForResult(intent, 0);
  }
}
