package com.arcsoft.closeli;

import com.arcsoft.closeli.data.CameraInfo;

/**
 * One row of the main camera list: the camera it shows. The page replaces the camera when a newer
 * copy of it arrives, and the row keeps its place.
 */
public class CameraItem {
    final MainPhonePage page;
    CameraInfo camera;

    public CameraItem(MainPhonePage page, CameraInfo camera) {
        this.page = page;
        this.camera = camera;
    }

    @Override
    public String toString() {
        return "CameraItem[" + (camera == null ? "null" : camera.getSrcId()) + "]";
    }
}
