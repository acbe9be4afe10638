/*
 * Opens the sensitivity dialog. Current sensitivities, levels, motion regions and support flags
 * with their keys are read from the profile and passed as dialog arguments. Defaults apply when
 * the profile or a support entry is missing. The nested listener writes the results back.
 */
package com.arcsoft.closeli.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.arcsoft.closeli.IPCamApplication;

class CameraSettingActivity$22
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$22(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public void onClick(View view)
  {
    // A selected row blocks the action, and the click only shows the failure dialog.
    if (this.activity.sensitiveItem.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    // Tracked only after the guard, unlike the details row.
    IPCamApplication.getInstance().trackEvent("1_Settings_EnterSensitivity");
    // Without a profile, 100 and 50 are sent; the result handler uses the same defaults.
    int motionSensitivity = this.activity.profile != null ? this.activity.profile.iMotionSensitivity : 100;
    int soundSensitivity = this.activity.profile != null ? this.activity.profile.iSoundSensitivity : 50;
    // Each support flag needs the profile, cSupport and its specific entry. When any is missing,
    // the flag is false and the key null.
    boolean supportMotionSensitivity = (this.activity.profile != null) && (this.activity.profile.cSupport != null) && (this.activity.profile.cSupport.motionSensitivity != null) ? this.activity.profile.cSupport.motionSensitivity.support : false;
    String motionSensitivityKey = (this.activity.profile != null) && (this.activity.profile.cSupport != null) && (this.activity.profile.cSupport.motionSensitivity != null) ? this.activity.profile.cSupport.motionSensitivity.supportKey : null;
    boolean supportSoundSensitivity = (this.activity.profile != null) && (this.activity.profile.cSupport != null) && (this.activity.profile.cSupport.soundSensitivity != null) ? this.activity.profile.cSupport.soundSensitivity.support : false;
    // The motion region flag and key both come from m_motionRegions. With no profile or no
    // cSupport they are false and null.
    boolean supportMotionRegions = (this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.m_motionRegions.support : false;
    String motionRegionKey = (this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.m_motionRegions.supportKey : null;
    // -1 means no level is known; the result handler ignores levels that are not positive
    int motionSensLevel = this.activity.profile != null ? this.activity.profile.iMotionSensLevel : -1;
    int soundSensLevel = this.activity.profile != null ? this.activity.profile.iSoundSensLevel : -1;
    Bundle bundle = new Bundle();
    // The result handler later clears and refills activity.motionRegions from the returned list.
    bundle.putParcelableArrayList("com.closeli.cotcloud.aws.MotionRegionList", this.activity.motionRegions);
    bundle.putString("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    bundle.putInt("com.closeli.cotcloud.aws.AlertsMotionSensitive", motionSensitivity);
    bundle.putInt("com.closeli.cotcloud.aws.AlertsMotionSensitivityLevel", motionSensLevel);
    bundle.putInt("com.closeli.cotcloud.aws.AlertsSoundSensitive", soundSensitivity);
    bundle.putInt("com.closeli.cotcloud.aws.AlertsSoundSensitivityLevel", soundSensLevel);
    bundle.putBoolean("com.closeli.cotcloud.aws.SupportMotionSensitivity", supportMotionSensitivity);
    bundle.putString("com.closeli.cotcloud.aws.SupportMotionSensitivityKey", motionSensitivityKey);
    bundle.putBoolean("com.closeli.cotcloud.aws.SupportSoundSensitivity", supportSoundSensitivity);
    bundle.putBoolean("com.closeli.cotcloud.aws.SupportMotionRegions", supportMotionRegions);
    bundle.putString("com.closeli.cotcloud.aws.SupportKeyMotionRegion", motionRegionKey);
    // profileDialog is the field that the result listener dismisses and clears.
    this.activity.profileDialog = new SensitivitySettingFragment(new CameraSettingActivity$22$1(this), this.activity);
    this.activity.profileDialog.setArguments(bundle);
    this.activity.profileDialog.showDialog();
    this.activity.currentDialog = this.activity.profileDialog;
  }
}
