/*
 * onResponse copies the command, subtype and result code out of the response and posts applyResult
 * to the activity's handler. applyResult drops stale replies, hides progress, then branches in
 * order: power switch, other non-setting commands, reboot, and setting types that need a loaded
 * profile. Several setting cases read the pending value from activity fields such as
 * nightVisionLevel, hdVideoLevel or installPosLevel, or from a row's checked state. Those must
 * still hold what was sent when the reply arrives.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

/**
 * Replies to the commands this screen sends over XMPP. The reply is applied on the UI thread by
 * applyResult, which the purchase channel's callback ($97) shares: on success the profile and the
 * row take the value that was sent, on failure the row shows the profile's value again.
 * <p>
 * Setting types under command 1793: 20 night vision, 21 video quality, 22 status light, 23 rotate,
 * 24 cloud recording, 30 HD video, 31 reboot, 32 alarm buzzer, 33 fisheye install position, 34
 * SD-card record mode, 37 camera sound. Command 1815 is the power switch and 61696 the device log.
 */
class CameraSettingActivity$96 implements XmppCallback {
    final CameraSettingActivity activity;

    CameraSettingActivity$96(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final String srcId, XmppMessage message, XmppResponse response) {
        // Copied into finals so the runnable posted below can use them.
        final int command = response.getCommand();
        final int type = response.getSubType();
        final int result = response.getResultCode();
        this.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                applyResult(CameraSettingActivity$96.this.activity, srcId, command, type, result);
            }
        });
    }

    /**
     * The quality names the profile uses for levels 1 (Low) to 3 (High); other levels have none.
     */
    static String qualityName(int level) {
        if (level == 3) {
            return "High";
        } else if (level == 2) {
            return "Medium";
        } else if (level == 1) {
            return "Low";
        }
        return null;
    }

    static void applyResult(CameraSettingActivity activity, String srcId, int command, int type, int result) {
        // Replies for another camera, matched case-insensitively on source id, or arriving once
        // the screen is finishing, return before hideProgress, so progress is left as it is.
        if (activity.isFinishing() || activity.camera == null
                || !activity.camera.getSrcId().equalsIgnoreCase(srcId)) {
            return;
        }
        activity.hideProgress();
        // Only result code 0 counts as success; any other code takes the failure path.
        boolean success = result == 0;

        // Power switch: success sets device status 1 when the switch is checked and 4 when not,
        // then refreshes the thumbnail and access state; failure resets the switch and optional
        // title from camera.isTurnedOn() and shows msg_18.
        if (command == 1815) {
            if (success) {
                activity.camera.setDeviceStatus(activity.cameraSwitchItem.isChecked() ? 1 : 4);
                activity.updateThumbnailView();
                CameraSettingActivity.updateAccessState(activity, DeviceManager.isOnline(activity.camera.getSrcId()));
            } else {
                activity.cameraSwitchItem.setChecked(activity.camera.isTurnedOn(), false);
                if (AppConfig.showCameraOnOffTitle) {
                    activity.cameraSwitchItem.setTitleText(activity.getString(activity.camera.isTurnedOn()
                            ? R.string.setting_camera_on : R.string.setting_camera_off));
                }
                CameraSettingActivity.showToastResource(activity, R.string.msg_18);
            }
            return;
        }

        // Any other command outside 1793 only reports failure and touches no row.
        if (command != 1793) {
            if (!success) {
                CameraSettingActivity.showToastResource(activity, R.string.setting_failed);
            }
            return;
        }

        // Reboot is handled before the profile check, so its toast appears even when no profile is
        // loaded.
        if (type == 31) {
            CameraSettingActivity.showToastResource(activity, success ? R.string.restart_camera_success : R.string.restart_camera_fail);
            return;
        }

        // With no profile there is no stored value to apply or restore, so only failure is
        // reported.
        if (activity.profile == null) {
            if (!success) {
                CameraSettingActivity.showToastResource(activity, R.string.setting_failed);
            }
            return;
        }

        switch (type) {
        case 20:
            // Failure leaves the profile and subtitle unchanged; the toast at the end reports it.
            if (success) {
                activity.profile.iNightVision = activity.nightVisionLevel;
                CameraSettingActivity.updateNightVisionSubtitle(activity, activity.profile);
            }
            break;
        case 21:
            if (success) {
                // For example, videoQualityLevel 2 stores Medium in the profile and shows
                // setting_medium; a level outside 1 to 3 stores null and shows setting_low.
                activity.profile.sVideoQuality = qualityName(activity.videoQualityLevel);
                int level = activity.videoQualityLevel;
                activity.videoQualityItem.setSubtitleText(activity.getString(level == 3 ? R.string.setting_high
                        : level == 2 ? R.string.setting_medium : R.string.setting_low));
            }
            break;
        case 22:
            if (success) {
                activity.profile.bStatusLight = activity.ledItem.isChecked();
            } else {
                activity.ledItem.setChecked(activity.profile.bStatusLight, false);
            }
            break;
        case 23:
            if (success) {
                // 180 when checked and 0 otherwise, the same values $67 sends; on failure the
                // switch is checked only if the profile holds 180.
                activity.profile.iCameraImageRotate = activity.rotateCanvasItem.isChecked() ? 180 : 0;
            } else {
                activity.rotateCanvasItem.setChecked(activity.profile.iCameraImageRotate == 180, false);
            }
            break;
        case 24:
            if (success) {
                activity.profile.iCloudRecord = activity.cloudRecordingItem.isChecked() ? 1 : 0;
                // The off-schedule row is shown only when recording is on and the profile's
                // support info allows scheduled cloud recording; iCloudRecord 1 with
                // m_scheduleCloudRecord false hides it.
                if (activity.profile.iCloudRecord == 1 && activity.profile.cSupport != null
                        && activity.profile.cSupport.m_scheduleCloudRecord) {
                    activity.cloudRecordingOffScheduleItem.setVisibility(android.view.View.VISIBLE);
                    CameraSettingActivity.updateScheduleSubtitle(activity, activity.cloudRecordingOffScheduleItem,
                            activity.profile.cScheduleCloudRecord);
                } else {
                    activity.cloudRecordingOffScheduleItem.setVisibility(android.view.View.GONE);
                }
            } else {
                activity.cloudRecordingItem.setChecked(activity.profile.iCloudRecord == 1, false);
            }
            break;
        case 30:
            if (success) {
                activity.profile.iHDVideo = activity.hdVideoLevel;
                // Level 2 maps to Auto, 1 to On and any other level to Off.
                activity.camera.setHdVideoMode(activity.hdVideoLevel == 2 ? "Auto" : activity.hdVideoLevel == 1 ? "On" : "Off");
            } else {
                activity.hdVideoLevel = activity.profile.iHDVideo;
            }
            // After either branch the switch and subtitle are redrawn from the profile, so the
            // switch is checked only for level 1.
            activity.videoFormatItem.setChecked(activity.profile.iHDVideo == 1, false);
            CameraSettingActivity.updateVideoFormatSubtitle(activity, activity.profile.iHDVideo);
            break;
        case 32:
            // When the profile has no buzzer info, neither branch touches the row, but a failure
            // still toasts below.
            SettingItemView buzzerItem = (SettingItemView) activity.findViewById(R.id.camera_setting_siv_buzzer);
            if (activity.profile.cAlarmBuzz != null) {
                if (success) {
                    activity.profile.cAlarmBuzz.status = buzzerItem.isChecked();
                } else {
                    buzzerItem.setChecked(activity.profile.cAlarmBuzz.status, false);
                }
            }
            break;
        case 33:
            if (success) {
                activity.profile.iFisheyeInstallPos = activity.installPosLevel;
                // After the level is stored the handler gets message 6; type 34 does the same with
                // 7, and only when the profile has SD-card info.
                activity.handler.sendEmptyMessage(6);
            }
            break;
        case 34:
            if (success && activity.profile.cSDCard != null) {
                activity.profile.cSDCard.recordModel = activity.recordModeLevel;
                activity.handler.sendEmptyMessage(7);
            }
            break;
        case 37:
            if (success) {
                // Stores 1 when the sound switch is checked and 0 otherwise; on failure the switch
                // is checked only if iVolumeMute is 1.
                activity.profile.iVolumeMute = activity.cameraSoundItem.isChecked() ? 1 : 0;
            } else {
                activity.cameraSoundItem.setChecked(activity.profile.iVolumeMute == 1, false);
            }
            break;
        default:
            break;
        }
        // Every failing setting type that reaches the switch, unknown types included, ends with
        // the setting_failed toast.
        if (!success) {
            CameraSettingActivity.showToastResource(activity, R.string.setting_failed);
        }
    }
}
