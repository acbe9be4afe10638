package com.arcsoft.closeli.discovery;

import com.arcsoft.closeli.cloud.UploadCallback;

import java.io.File;

/**
 * Ends the upload of the merged devices.xml of DeviceSearchActivity: the local copy is removed
 * and the screen moves on to the main screen; a failed upload is also told with a toast.
 */
class ConfigUploadCallback implements UploadCallback {
    final DeviceSearchActivity activity;
    final File file;

    ConfigUploadCallback(DeviceSearchActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onUploadComplete(int result) {
        if (this.file.exists()) {
            this.file.delete();
        }
        this.activity.dismissProgressDialog();
        if (result != 0) {
            this.activity.runOnUiThread(new ConfigUploadFailedNotifier(this));
        }
        this.activity.finishAndNavigate(false);
    }
}
