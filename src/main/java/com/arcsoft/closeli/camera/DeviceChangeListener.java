package com.arcsoft.closeli.camera;

import com.arcsoft.closeli.data.CameraInfo;

/**
 * Told by CameraManager when a camera joins the account's list, changes, or leaves it.
 */
public interface DeviceChangeListener {
    void onDeviceAdded(CameraInfo camera);

    void onDeviceChanged(CameraInfo camera);

    void onDeviceDeleted(CameraInfo camera);
}
