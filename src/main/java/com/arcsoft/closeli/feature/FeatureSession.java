/*
 * Answers whether the store account may use each camera setting, based on the privileges the
 * session had when prepare() last ran. prepare() replaces the shared snapshot with a new one, and
 * current() hands that snapshot out. Every supports method passes its code to allows(), which
 * grants everything when no privileges were taken.
 */
package com.arcsoft.closeli.feature;

import com.arcsoft.closeli.hemu.HemuPrivileges;
import com.arcsoft.closeli.hemu.HemuSession;

/**
 * Which camera settings the signed-in store account may use, read from the privileges its
 * session was given. prepare() takes the session's privileges as they are now; current() answers
 * from that snapshot. Without a session every setting is allowed.
 */
public class FeatureSession {
    /**
     * The privilege codes checked with HemuPrivileges.has, one per setting.
     */
    public static final String SENSITIVITY = "camera.sensitivity";
    public static final String VIDEO_FORMAT = "camera.videoformat";
    public static final String CAMERA_SOUND = "camera.sound";
    public static final String STATUS_LIGHT = "camera.statuslight";
    public static final String NIGHT_MODE = "camera.nightmode";
    public static final String ROTATE = "camera.rotate";
    public static final String WIFI_NETWORK = "camera.wifi";
    public static final String CAMERA_DETAILS = "camera.details";
    public static final String CAMERA_NAME = "camera.name";
    public static final String CAMERA_SWITCH = "camera.switch";
    public static final String CLIP_IMAGE = "camera.clipimage";
    public static final String ALERTS = "camera.alerts";
    public static final String REMOVE_RECORDED_VIDEO = "camera.removevideo";
    public static final String REMOVE_CAMERA = "camera.remove";
    public static final String CAMERA_BLOCK = "camera.block";

    /**
     * Starts with no privileges, so every setting is allowed until prepare() runs.
     */
    private static FeatureSession current = new FeatureSession(null);

    private final HemuPrivileges privileges;

    private FeatureSession(HemuPrivileges privileges) {
        this.privileges = privileges;
    }

    /** Takes the privileges of the session as it is now. */
    public static synchronized void prepare() {
        // A new object replaces the old one, so a snapshot already handed out by current() keeps
        // answering from the older privileges.
        current = new FeatureSession(HemuSession.getPrivileges());
    }

    /**
     * Synchronized with prepare() so that a caller sees the latest snapshot.
     */
    public static synchronized FeatureSession current() {
        return current;
    }

    private boolean allows(String code) {
        // Null privileges allow every code; otherwise the code must be among the privileges.
        return privileges == null || privileges.has(code);
    }

    /**
     * Each method below answers for the setting its constant names.
     */
    public boolean supportsSensitivity() {
        return allows(SENSITIVITY);
    }

    public boolean supportsVideoFormat() {
        return allows(VIDEO_FORMAT);
    }

    public boolean supportsCameraSound() {
        return allows(CAMERA_SOUND);
    }

    public boolean supportsStatusLight() {
        return allows(STATUS_LIGHT);
    }

    public boolean supportsNightMode() {
        return allows(NIGHT_MODE);
    }

    public boolean supportsRotate() {
        return allows(ROTATE);
    }

    public boolean supportsWifiNetwork() {
        return allows(WIFI_NETWORK);
    }

    public boolean supportsCameraDetails() {
        return allows(CAMERA_DETAILS);
    }

    public boolean supportsCameraName() {
        return allows(CAMERA_NAME);
    }

    public boolean supportsCameraSwitch() {
        return allows(CAMERA_SWITCH);
    }

    public boolean supportsClipImage() {
        return allows(CLIP_IMAGE);
    }

    public boolean supportsAlerts() {
        return allows(ALERTS);
    }

    public boolean supportsRemoveRecordedVideo() {
        return allows(REMOVE_RECORDED_VIDEO);
    }

    public boolean supportsRemoveCamera() {
        return allows(REMOVE_CAMERA);
    }

    public boolean supportsCameraBlock() {
        return allows(CAMERA_BLOCK);
    }
}
