/*
 * Applies the sensitivity dialog's result. It closes the dialog, writes the motion and sound
 * sensitivities, levels and motion regions back into the profile and activity, refreshes the
 * region summary, and calls showUpdateDialog.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;

import java.util.ArrayList;

class CameraSettingActivity$22$1
  implements SettingResultListener
{
  final CameraSettingActivity$22 clickListener;
  
  CameraSettingActivity$22$1(CameraSettingActivity$22 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  @Override
  public void onResult(Bundle bundle)
  {
    if (this.clickListener.activity.profileDialog != null)
    {
      this.clickListener.activity.profileDialog.dismissDialog();
      this.clickListener.activity.profileDialog = null;
      this.clickListener.activity.currentDialog = null;
    }
    if (this.clickListener.activity.profile != null)
    {
      // Missing keys fall back to 100 for motion and 50 for sound, the same defaults the opening
      // click uses.
      this.clickListener.activity.profile.iMotionSensitivity = bundle.getInt("com.closeli.cotcloud.aws.AlertsMotionSensitive", 100);
      this.clickListener.activity.profile.iSoundSensitivity = bundle.getInt("com.closeli.cotcloud.aws.AlertsSoundSensitive", 50);
      int motionSensLevel = bundle.getInt("com.closeli.cotcloud.aws.AlertsMotionSensitivityLevel", -1);
      int soundSensLevel = bundle.getInt("com.closeli.cotcloud.aws.AlertsSoundSensitivityLevel", -1);
      // Levels are written only when positive, so the -1 default keeps the old value. Example: a
      // returned 0 leaves iMotionSensLevel unchanged.
      if (motionSensLevel > 0) {
        this.clickListener.activity.profile.iMotionSensLevel = motionSensLevel;
      }
      if (soundSensLevel > 0) {
        this.clickListener.activity.profile.iSoundSensLevel = soundSensLevel;
      }
      ArrayList regionList = bundle.getParcelableArrayList("com.closeli.cotcloud.aws.MotionRegionList");
      // The list is cleared in place and then refilled, so a missing returned list leaves it
      // empty.
      this.clickListener.activity.motionRegions.clear();
      if (regionList != null) {
        this.clickListener.activity.motionRegions.addAll(regionList);
      }
      this.clickListener.activity.updateMotionRegionSummary();
    }
    // Runs even when the profile is null and nothing was written.
    this.clickListener.activity.showUpdateDialog();
  }
}
