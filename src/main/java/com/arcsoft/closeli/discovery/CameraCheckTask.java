package com.arcsoft.closeli.discovery;

import com.arcsoft.closeli.utils.BackgroundTask;

/**
 * Checks off the main thread whether the first device of DeviceSearchActivity has joined the
 * account (the work is CameraCheckRunnable's); while running it may still show the retry dialog.
 */
class CameraCheckTask extends BackgroundTask<Void, Void, Void> {
    final DeviceSearchActivity activity;

    CameraCheckTask(DeviceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        new CameraCheckRunnable(this).run();
        return null;
    }
}
