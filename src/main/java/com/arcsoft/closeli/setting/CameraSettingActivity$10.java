/*
 * Handles a click on the face-manager row. Two guard checks run first, then a face recognition
 * dialog opens for the current camera. A nested listener receives the dialog's result.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;
import android.view.View;

class CameraSettingActivity$10
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$10(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    // A selected row blocks the action, and the click only shows the failure dialog.
    if (this.activity.faceManagerItem.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    // A camera that reports a required service gets the upgrade prompt instead of the dialog.
    if (this.activity.camera.isServiceRequired())
    {
      this.activity.showServiceUpgradeDialog();
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    this.activity.alertDialog = new FaceRecognitionFragment(new CameraSettingActivity$10$1(this), this.activity);
    this.activity.alertDialog.setArguments(bundle);
    this.activity.alertDialog.showDialog();
    // After this, alertDialog and currentDialog both refer to the same fragment.
    this.activity.currentDialog = this.activity.alertDialog;
  }
}
