package com.arcsoft.closeli.geofence;

/**
 * The location (geofence) this phone set for one camera: the address it is centred on and which
 * of the camera's schedules it drives (camera on/off, alerts, cloud recording). One geofence per
 * camera serves all three.
 */
public class GeofenceInfo {
    private final String address;
    private boolean cameraOnOffEnabled;
    private boolean alertEnabled;
    private boolean recordingEnabled;

    public GeofenceInfo(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public boolean isCameraOnOffEnabled() {
        return cameraOnOffEnabled;
    }

    public void setCameraOnOffEnabled(boolean enabled) {
        this.cameraOnOffEnabled = enabled;
    }

    public boolean isAlertEnabled() {
        return alertEnabled;
    }

    public void setAlertEnabled(boolean enabled) {
        this.alertEnabled = enabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setRecordingEnabled(boolean enabled) {
        this.recordingEnabled = enabled;
    }
}
