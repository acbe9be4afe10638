package com.arcsoft.closeli;

import android.app.AlertDialog;
import android.content.Context;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;

/**
 * A dialog about one camera, titled with the camera's name (its src id when the camera is not in
 * the list). The recordings screen keeps one and dismisses it when it closes.
 */
class CameraDialog extends AlertDialog {
    final String src;

    CameraDialog(Context context, String src) {
        super(context);
        this.src = src;
        CameraInfo camera = CameraManager.getInstance().getCamera(src);
        setTitle(camera != null ? camera.getDeviceName() : src);
    }
}
