package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.data.CameraInfo;

/**
 * One cell of the tablet camera grid: the camera it shows, or the "add camera" cell when the
 * camera is marked as the add item. The page replaces the camera when a newer copy of it arrives,
 * and the cell keeps its place.
 */
public class CameraItem {
    final MainTabletPage page;
    CameraInfo cameraInfo;

    public CameraItem(MainTabletPage page, CameraInfo cameraInfo) {
        this.page = page;
        this.cameraInfo = cameraInfo;
    }

    @Override
    public String toString() {
        return "CameraItem[" + (cameraInfo == null ? "null" : cameraInfo.getSrcId()) + "]";
    }
}
