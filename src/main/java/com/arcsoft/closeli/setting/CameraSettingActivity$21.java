/*
 * Opens the camera details dialog. A snapshot of the profile's detail fields and per-field support
 * flags goes into the dialog arguments along with the source id. The nested listener applies the
 * dialog's result back to the activity.
 */
package com.arcsoft.closeli.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.arcsoft.closeli.IPCamApplication;

class CameraSettingActivity$21
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$21(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public void onClick(View view)
  {
    // Tracked before the guard check, so blocked clicks also count.
    IPCamApplication.getInstance().trackEvent("1_Settings_Details");
    if (this.activity.cameraDetailsItem.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    // Stays null without a profile. The null is still put into the bundle, so the dialog gets the
    // key with no value.
    CameraSettingDetailsActivity.CameraSettingDetailsInfo detailsInfo = null;
    if (this.activity.profile != null)
    {
      detailsInfo = new CameraSettingDetailsActivity.CameraSettingDetailsInfo();
      detailsInfo.setTimeZone(this.activity.profile.sTimeZone);
      detailsInfo.setWifiNetwork(this.activity.profile.sWifiNetWork);
      detailsInfo.setDeviceId(this.activity.profile.sDeviceId);
      detailsInfo.setMacAddress(this.activity.profile.sMacAddress);
      detailsInfo.setAntiFlicker(this.activity.profile.iAntiFlicker);
      // Unlike the alert flags, support here defaults to true when cSupport or the anti-flicker
      // entry is missing. Example: with cSupport null, every support setter receives true.
      detailsInfo.setSupportAntiFlicker((this.activity.profile.cSupport != null) && (this.activity.profile.cSupport.antiFlicker != null) ? this.activity.profile.cSupport.antiFlicker.support : true);
      detailsInfo.setSupportWifiNetwork(this.activity.profile.cSupport != null ? this.activity.profile.cSupport.wifiNetWork : true);
      detailsInfo.setSupportDeviceId(this.activity.profile.cSupport != null ? this.activity.profile.cSupport.deviceId : true);
      detailsInfo.setSupportTimeZone(this.activity.profile.cSupport != null ? this.activity.profile.cSupport.timeZone : true);
      detailsInfo.setSupportMacAddress(this.activity.profile.cSupport != null ? this.activity.profile.cSupport.macAddress : true);
      detailsInfo.setSupportTitle(this.activity.profile.cSupport != null ? this.activity.profile.cSupport.title : true);
    }
    Bundle bundle = new Bundle();
    bundle.putParcelable("com.closeli.cotcloud.aws.ResultActionCameraDetals", detailsInfo);
    bundle.putString("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    // detailsDialog is the field that the result listener dismisses and clears.
    this.activity.detailsDialog = new CameraSettingDetailsFragment(new CameraSettingActivity$21$1(this), this.activity);
    this.activity.detailsDialog.setArguments(bundle);
    this.activity.detailsDialog.showDialog();
    this.activity.currentDialog = this.activity.detailsDialog;
  }
}
