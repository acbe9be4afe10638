/*
 * Opens the device-name editor for result. The click is gated by the selected state of the setting
 * item given at construction, not by a fixed activity field. The rename event is tracked before
 * that check.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.widget.SettingItemView;

class CameraSettingActivity$31
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  /**
   * The item whose selected state blocks the click; supplied by whoever creates the listener.
   */
  final SettingItemView settingItem;
  
  CameraSettingActivity$31(CameraSettingActivity activity, SettingItemView settingItem)
  {
    this.activity = activity;
    this.settingItem = settingItem;
  }
  
  @Override
  public void onClick(View view)
  {
    IPCamApplication.getInstance().trackEvent("1_Settings_Rename");
    if (this.settingItem.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    Intent intent = new Intent(this.activity, CameraSettingDeviceNameEditActivity.class);
    intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    intent.putExtra("com.closeli.cotcloud.aws.devicename", this.activity.camera.getDeviceName());
    this.activity.startActivityForResult(intent, 0);
  }
}
