package com.arcsoft.closeli.discovery;

import android.content.Context;
import android.graphics.Bitmap;

import com.arcsoft.closeli.utils.AppUtils;

/**
 * A camera or storage device found by the LAN search of SearchDeviceActivity: its id, name,
 * address and model, and its snapshot, which is kept in the app's thumbnail file for the camera.
 */
class DeviceEntry {
    String id;
    String name;
    String ipAddress;
    String model;
    private final String snapshotPath;
    private Bitmap snapshot;

    DeviceEntry(Context context, String id, String name, String ipAddress, String model) {
        this.id = id;
        this.name = name;
        this.ipAddress = ipAddress;
        this.model = model;
        this.snapshotPath = AppUtils.getThumbnailPath(context, id);
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getIpAddress() {
        return ipAddress;
    }

    Bitmap getSnapshot() {
        return snapshot;
    }

    void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    /** Where the camera's snapshot file is kept. */
    String getSnapshotPath() {
        return snapshotPath;
    }
}
