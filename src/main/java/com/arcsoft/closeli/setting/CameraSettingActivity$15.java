/*
 * Opens the device-name editor for result, passing the camera's source id and current name. If the
 * name row is selected, only the failure dialog appears.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class CameraSettingActivity$15
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$15(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    if (this.activity.cameraNameRow.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    Intent intent = new Intent(this.activity, CameraSettingDeviceNameEditActivity.class);
    intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    intent.putExtra("com.closeli.cotcloud.aws.devicename", this.activity.camera.getDeviceName());
    // The edited result returns through the activity's result handler under request code 0.
    this.activity.startActivityForResult(intent, 0);
  }
}
