/*
 * Posted as a Runnable to show the activity's generic failure toast after the device configuration
 * upload fails, reaching the activity through the given ConfigUploadCallback.
 */
package com.arcsoft.closeli.discovery;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

/**
 * Shows the failure message for the config upload.
 */
class ConfigUploadFailedNotifier implements Runnable {

    final ConfigUploadCallback task;

    ConfigUploadFailedNotifier(ConfigUploadCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppUtils.showLongToast(task.activity.getBaseContext(),
                task.activity.getString(R.string.msg_25));
    }
}
