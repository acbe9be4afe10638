package com.arcsoft.closeli.data;

/**
 * Told about changes to one camera. Register it with CameraInfo.addListener; CameraInfo calls
 * these on the thread that made the change, so a listener posts its view work to its own thread.
 * Each method does nothing here: a listener overrides the ones it needs.
 */
public abstract class CameraInfoListener {
    /** What changed, as onCameraUpdated reports it. */
    public static final int WHAT_INFO = 1;
    public static final int WHAT_VERSION = 2;

    /** The connection to the camera was lost. */
    public void onCameraLost(String cameraId) {
    }

    /** A connection to the camera was made. */
    public void onCameraConnected(String cameraId) {
    }

    /** The camera joined a Wi-Fi network. */
    public void onCameraWiFiConnected(String cameraId) {
    }

    /** A firmware update on the camera moved on (percent). */
    public void onUpdateProgress(String cameraId, int progress) {
    }

    /** The Wi-Fi network the camera uses changed. */
    public void onWifiNetworkChanged(String cameraId) {
    }

    /** The camera's firmware and app versions, or the update offered, changed. */
    public void updateCameraVersionInfo() {
    }

    /** The camera's HD video mode changed ("Auto", "On" or "Off"). */
    public void onModeChanged(String cameraId, String mode) {
    }

    /** The camera left its sleep (turned-off) state. */
    public void onComndEndSleep(String cameraId) {
    }

    /** The camera went online or offline. */
    public void deviceOnlineStatus(String cameraId) {
    }

    /** Something about the camera changed: WHAT_INFO (name, state) or WHAT_VERSION. */
    public void onCameraUpdated(int what, String deviceId) {
    }

    /** Something about the camera changed; the camera as it is now. */
    public void onCameraInfoChanged(CameraInfo info) {
    }
}
