package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's camera profile (part of the in-process stand-in, see LeCam):
 * a snapshot of one camera's settings, built by LeCam from the camera's settings map.
 */
public class Profile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sTitle;
    public String sDeviceId;
    public String sMacAddress;
    public String sTimeZone;
    public String sWifiNetWork;
    public String sVideoQuality;
    public String sImageTimingLevel;
    public String sImageTimingLevels;

    public int iVolumeMute;
    public int iNotificationInterval;
    public int iCameraImageRotate;
    public int iNightVision;
    public int iNightVisionSensitivity_Open;
    public int iNightVisionSensitivity_Close;
    public int iNightVisionSensitivity_Level;
    public int iHDVideo;
    public int iFisheyeInstallPos;
    public int iAntiFlicker;
    public int iCloudRecord;
    public int iMagicZoom_Ratio;
    public int iMotionSensitivity;
    public int iMotionSensLevel;
    public int iSoundSensitivity;
    public int iSoundSensLevel;

    public boolean bMotionDetection;
    public boolean bSoundDetection;
    public boolean bFaceDetection;
    public boolean bPhoneNotification;
    public boolean bImage;
    public boolean bStatusLight;
    public boolean bBackgroundAudioStreaming;

    public Support cSupport;
    public Schedules cScheduleTurnOff;
    public Schedules cScheduleMute;
    public Schedules cScheduleCloudRecord;
    public Schedules cScheduleNotSendAlerts;
    public SDCard cSDCard;
    public SETTING_MotionRegions cMotionRegions;
    public DeviceLensPTZ cDeviceLensPTZ;
    public AlarmBuzz cAlarmBuzz;

    /** SD card state: status 1 none, 2 abnormal, 3 normal; recordModel 1 none, 2 event, 3 continuous. */
    public static class SDCard implements Serializable {
        private static final long serialVersionUID = 1L;
        public int status;
        public int recordModel;
    }

    /** Lens pan/tilt: whether the camera returns to its saved watch position (setting 96), and the time in seconds. */
    public static class DeviceLensPTZ implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean status;
        public int time;
    }

    /** Alarm buzzer switch. */
    public static class AlarmBuzz implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean status;
    }
}
