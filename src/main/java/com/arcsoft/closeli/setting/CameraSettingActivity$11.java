/*
 * Collects the camera's alert and notification state from the activity's profile into intent
 * extras, then opens an alerts or notification settings screen for result. When the profile is
 * missing, or has no support block, each profile-derived flag falls back to false and the interval
 * to 0. The target screen therefore receives the full set of extras in every case. Two schedule
 * lists are converted from the profile's raw value arrays. A sound info object carries the mute
 * status and background-audio support.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.esd.ValueInfo;

import java.util.ArrayList;

class CameraSettingActivity$11
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$11(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    // A selected alerts row blocks the action, and the click only shows the failure dialog.
    if (this.activity.alertsItem.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    // Each value is read behind a null check on the profile, so a missing profile gives false for
    // flags and 0 for the interval.
    boolean motionDetection = this.activity.profile != null ? this.activity.profile.bMotionDetection : false;
    boolean soundDetection = this.activity.profile != null ? this.activity.profile.bSoundDetection : false;
    boolean faceDetection = this.activity.profile != null ? this.activity.profile.bFaceDetection : false;
    boolean phoneNotification = this.activity.profile != null ? this.activity.profile.bPhoneNotification : false;
    int notificationInterval = this.activity.profile != null ? this.activity.profile.iNotificationInterval : 0;
    // Support flags also need the cSupport block; without it each feature is reported as
    // unsupported.
    boolean supportNotificationInterval = (this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.notificationInterval : false;
    boolean supportFaceDetection = (this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.faceDetection : false;
    boolean supportMotionRegions = (this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.m_motionRegions.support : false;
    boolean supportMotionDetection = (this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.motionDetection : false;
    boolean supportSoundDetection = (this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.soundDetection : false;
    // Each raw ValueInfo from cScheduleNotSendAlerts is converted with the camera as context. A
    // null container or a null array leaves the list empty, never null.
    ArrayList<ScheduleInfo> scheduleList = new ArrayList<>();
    if ((this.activity.profile != null) && (this.activity.profile.cScheduleNotSendAlerts != null))
    {
      ValueInfo[] valueList = this.activity.profile.cScheduleNotSendAlerts.valueList;
      if (valueList != null) {
        for (ValueInfo valueInfo : valueList) {
          scheduleList.add(ScheduleInfo.fromValueInfo(valueInfo, this.activity.camera));
        }
      }
    }
    // The mute schedule goes through the same conversion into its own list, sent as a separate
    // extra.
    ArrayList<ScheduleInfo> muteScheduleList = new ArrayList<>();
    if ((this.activity.profile != null) && (this.activity.profile.cScheduleMute != null))
    {
      ValueInfo[] valueList = this.activity.profile.cScheduleMute.valueList;
      if (valueList != null) {
        for (ValueInfo valueInfo : valueList) {
          muteScheduleList.add(ScheduleInfo.fromValueInfo(valueInfo, this.activity.camera));
        }
      }
    }
    CameraSettingSoundActivity.CameraSoundInfo soundInfo = new CameraSettingSoundActivity.CameraSoundInfo();
    if (this.activity.profile != null) {
      // The status is 1 only when iVolumeMute is exactly 1; any other value maps to 0. Without a
      // profile the setter is not called, and the object keeps its own default.
      soundInfo.setSoundStatus(this.activity.profile.iVolumeMute == 1 ? 1 : 0);
    }
    soundInfo.setSupportBackgroundAudio((this.activity.profile != null) && (this.activity.profile.cSupport != null) ? this.activity.profile.cSupport.backgroundAudioStreaming : false);
    Intent intent;
    // AppConfig.useNotificationSettings picks the target screen; both screens receive the same
    // extras.
    if (!AppConfig.useNotificationSettings) {
      intent = new Intent(this.activity, CameraSettingAlertsActivity.class);
    } else {
      intent = new Intent(this.activity, CameraSettingNotificationActivity.class);
    }
    intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
    intent.putExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", motionDetection);
    intent.putExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", faceDetection);
    // Email alert state comes from the camera object rather than the profile, so it is read even
    // when the profile is null.
    intent.putExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", this.activity.camera.isEmailAlertEnabled());
    intent.putExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", soundDetection);
    intent.putExtra("com.closeli.cotcloud.aws.AlertsPhoneNotification", phoneNotification);
    intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", soundInfo);
    intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
    intent.putExtra("com.closeli.cotcloud.aws.muteScheduleList", muteScheduleList);
    // The activity's current motion region list is passed as the activity holds it.
    intent.putExtra("com.closeli.cotcloud.aws.MotionRegionList", this.activity.motionRegions);
    intent.putExtra("com.closeli.cotcloud.aws.NotificationInterval", notificationInterval);
    intent.putExtra("com.closeli.cotcloud.aws.SupportNotificationInterval", supportNotificationInterval);
    intent.putExtra("com.closeli.cotcloud.aws.SupportFacedetection", supportFaceDetection);
    intent.putExtra("com.closeli.cotcloud.aws.SupportMotionRegions", supportMotionRegions);
    intent.putExtra("com.closeli.cotcloud.aws.SupportMotionDetection", supportMotionDetection);
    intent.putExtra("com.closeli.cotcloud.aws.SupportSoundDetection", supportSoundDetection);
    // Request code 0 is the same one the other setting screens in this activity use.
    this.activity.startActivityForResult(intent, 0);
  }
}
