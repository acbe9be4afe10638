/*
 * Handles the result of the details dialog. It closes the dialog and clears both dialog
 * references, then refreshes the camera name from the camera manager's record. It copies Wi-Fi
 * network, time zone and anti-flicker from the returned details into the profile and updates the
 * time zone label. Finally it calls showUpdateDialog.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.TimeZoneUtils;

class CameraSettingActivity$21$1
  implements SettingResultListener
{
  final CameraSettingActivity$21 clickListener;
  
  CameraSettingActivity$21$1(CameraSettingActivity$21 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  @Override
  public void onResult(Bundle bundle)
  {
    // detailsDialog and currentDialog are cleared together, so neither keeps pointing at the
    // closed dialog.
    if (this.clickListener.activity.detailsDialog != null)
    {
      this.clickListener.activity.detailsDialog.dismissDialog();
      this.clickListener.activity.detailsDialog = null;
      this.clickListener.activity.currentDialog = null;
    }
    CameraInfo cameraInfo = CameraManager.getInstance().getCamera(bundle.getString("com.closeli.cotcloud.aws.src"));
    // HemuPro builds retry the lookup with findCamera when getCamera returns null.
    if ((cameraInfo == null) && (AppConfig.productType == ProductType.HemuPro)) {
      cameraInfo = CameraManager.getInstance().findCamera(bundle.getString("com.closeli.cotcloud.aws.src"));
    }
    CameraSettingDetailsActivity.CameraSettingDetailsInfo detailsInfo = (CameraSettingDetailsActivity.CameraSettingDetailsInfo)bundle.getParcelable("com.closeli.cotcloud.aws.ResultActionCameraDetals");
    // The name changes only when a camera record is found; the label is then set from the updated
    // camera.
    if (cameraInfo != null)
    {
      this.clickListener.activity.camera.setDeviceName(cameraInfo.getDeviceName());
      this.clickListener.activity.cameraNameText.setText(this.clickListener.activity.camera.getDeviceName());
    }
    // Needs both the returned details and a loaded profile. The label shows the zone through
    // TimeZoneUtils rather than the raw value.
    if ((detailsInfo != null) && (this.clickListener.activity.profile != null))
    {
      this.clickListener.activity.profile.sWifiNetWork = detailsInfo.getWifiNetwork();
      this.clickListener.activity.profile.sTimeZone = detailsInfo.getTimeZone();
      this.clickListener.activity.profile.iAntiFlicker = detailsInfo.getAntiFlicker();
      this.clickListener.activity.timezoneText.setText(TimeZoneUtils.getDisplayName(this.clickListener.activity, detailsInfo.getTimeZone()));
    }
    // Runs in every case, even when nothing above was updated.
    this.clickListener.activity.showUpdateDialog();
  }
}
