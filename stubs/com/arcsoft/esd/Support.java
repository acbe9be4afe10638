package com.arcsoft.esd;

import java.io.Serializable;
import java.util.Set;

/**
 * Stand-in for the camera cloud SDK's feature flags of a camera (part of the in-process stand-in,
 * see LeCam), built from the features the seed lists for the camera.
 */
public class Support implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean title;
    public boolean deviceId;
    public boolean macAddress;
    public boolean timeZone;
    public boolean wifiNetWork;
    public boolean motionDetection;
    public boolean soundDetection;
    public boolean faceDetection;
    public boolean phoneNotification;
    public boolean notificationInterval;
    public boolean offlineConfig;
    public boolean sdCard;
    public boolean backgroundAudioStreaming;
    public boolean m_nightVisionSensitivity;
    public boolean m_scheduleCloudRecord;
    public boolean m_scheduleTurnOff;
    public boolean cameraSound;
    public boolean sendAlerts;
    public boolean statusLight;
    public boolean cloudRecord;
    public boolean DVRPlan;
    public boolean alarmBuzz;
    public boolean deviceLensPTZ;

    public Item antiFlicker;
    public Item HDVideo;
    public Item motionSensitivity;
    public Item soundSensitivity;
    public Item m_motionRegions;
    public Item status;
    public Item cameraImageRotate;
    public Item nightVision;
    public Item videoQuality;

    /** A feature with options: whether it is there and the options it takes. */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean support;
        public String supportKey;

        public Item() {
        }

        public Item(boolean support, String supportKey) {
            this.support = support;
            this.supportKey = supportKey;
        }
    }

    /** Flags for a camera with the given feature names (null: every feature). */
    static Support fromFeatures(Set<String> features, java.util.Map<String, String> keys) {
        Support s = new Support();
        s.title = has(features, "title");
        s.deviceId = has(features, "deviceId");
        s.macAddress = has(features, "macAddress");
        s.timeZone = has(features, "timeZone");
        s.wifiNetWork = has(features, "wifiNetWork");
        s.motionDetection = has(features, "motionDetection");
        s.soundDetection = has(features, "soundDetection");
        s.faceDetection = has(features, "faceDetection");
        s.phoneNotification = has(features, "phoneNotification");
        s.notificationInterval = has(features, "notificationInterval");
        s.offlineConfig = has(features, "offlineConfig");
        s.sdCard = has(features, "sdCard");
        s.backgroundAudioStreaming = has(features, "backgroundAudioStreaming");
        s.m_nightVisionSensitivity = has(features, "nightVisionSensitivity");
        s.m_scheduleCloudRecord = has(features, "scheduleCloudRecord");
        s.m_scheduleTurnOff = has(features, "scheduleTurnOff");
        s.cameraSound = has(features, "cameraSound");
        s.sendAlerts = has(features, "sendAlerts");
        s.statusLight = has(features, "statusLight");
        s.cloudRecord = has(features, "cloudRecord");
        s.DVRPlan = has(features, "DVRPlan");
        s.alarmBuzz = has(features, "alarmBuzz");
        s.deviceLensPTZ = has(features, "deviceLensPTZ");
        s.status = new Item(has(features, "status"), keys.get("status"));
        s.cameraImageRotate = new Item(has(features, "cameraImageRotate"), keys.get("cameraImageRotate"));
        s.nightVision = new Item(has(features, "nightVision"), keys.get("nightVision"));
        s.videoQuality = new Item(has(features, "videoQuality"), keys.get("videoQuality"));
        s.antiFlicker = new Item(has(features, "antiFlicker"), keys.get("antiFlicker"));
        s.HDVideo = new Item(has(features, "HDVideo"), keys.get("HDVideo"));
        s.motionSensitivity = new Item(has(features, "motionSensitivity"), keys.get("motionSensitivity"));
        s.soundSensitivity = new Item(has(features, "soundSensitivity"), keys.get("soundSensitivity"));
        s.m_motionRegions = new Item(has(features, "motionRegions"), keys.get("motionRegions"));
        return s;
    }

    private static boolean has(Set<String> features, String name) {
        return features == null || features.contains(name);
    }
}
