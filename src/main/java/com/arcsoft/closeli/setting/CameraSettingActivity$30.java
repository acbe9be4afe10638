/*
 * Serves both log rows and tells them apart by view id. Each sends command 61696 with -1, ending
 * in 1 for the open-log row or 0 for the close-log row. Any other view does nothing.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$30
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$30(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.camera_setting_rl_open_log) {
      CameraSettingActivity.sendCommandWithParam(this.activity, 61696, -1, 1);
    } else if (view.getId() == R.id.camera_setting_rl_close_log) {
      CameraSettingActivity.sendCommandWithParam(this.activity, 61696, -1, 0);
    }
  }
}
