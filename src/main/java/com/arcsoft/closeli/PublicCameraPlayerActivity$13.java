package com.arcsoft.closeli;

import android.graphics.Bitmap;

import com.arcsoft.closeli.capture.CaptureResult;

/**
 * Saves a snapshot of the live view off the main thread, then shows the outcome ($13$1) on it.
 */
class PublicCameraPlayerActivity$13 implements Runnable {
    final PublicCameraPlayerActivity activity;
    final Bitmap frame;

    PublicCameraPlayerActivity$13(PublicCameraPlayerActivity activity, Bitmap frame) {
        this.activity = activity;
        this.frame = frame;
    }

    @Override
    public void run() {
        CaptureResult result = SnapshotWriter.save(this.activity, this.frame, this.activity.cameraInfo.getSrcId());
        this.activity.handler.post(new PublicCameraPlayerActivity$13$1(this, result));
    }
}
