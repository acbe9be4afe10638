/*
 * Opens the private sharing dialog for the current camera, after the selected-row guard and a
 * tracking event. A dialog already held in deviceDialog is dismissed and dropped first, so the
 * field never holds two at once.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;
import android.view.View;

import com.arcsoft.closeli.IPCamApplication;

class CameraSettingActivity$23
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$23(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    if (this.activity.familyItem.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    IPCamApplication.getInstance().trackEvent("1_Settings_EnterPrivateShare");
    if (this.activity.deviceDialog != null)
    {
      this.activity.deviceDialog.dismissDialog();
      this.activity.deviceDialog = null;
    }
    this.activity.deviceDialog = new PrivateShareFragment(new CameraSettingActivity$23$1(this), this.activity);
    Bundle bundle = new Bundle();
    bundle.putString("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    // Arguments are set before showDialog, so the fragment has the source id when it is shown.
    this.activity.deviceDialog.setArguments(bundle);
    this.activity.deviceDialog.showDialog();
    this.activity.currentDialog = this.activity.deviceDialog;
  }
}
