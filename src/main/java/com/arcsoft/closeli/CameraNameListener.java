package com.arcsoft.closeli;

/**
 * Told when a camera is renamed in its settings.
 */
public interface CameraNameListener {
    void onCameraNameChanged(String id, String name);
}
