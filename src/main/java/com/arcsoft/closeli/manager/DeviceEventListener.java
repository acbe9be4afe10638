package com.arcsoft.closeli.manager;

/**
 * Told by CameraManager when the account's camera list has been loaded and can be used.
 */
public interface DeviceEventListener {
    void onCameraSetAvailable();
}
