/*
 * Opens the time zone editor for result with the camera's source id. The current time zone is
 * added only when a profile is loaded, so the editor may get no time zone extra.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class CameraSettingActivity$26
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$26(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    // A selected row blocks the action, and the click only shows the failure dialog.
    if (this.activity.timeZoneRow.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    Intent intent = new Intent(this.activity, CameraSettingTimezoneEditActivity.class);
    intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    if (this.activity.profile != null) {
      intent.putExtra("com.closeli.cotcloud.aws.timezone", this.activity.profile.sTimeZone);
    }
    this.activity.startActivityForResult(intent, 0);
  }
}
