package com.arcsoft.closeli.setting;

import android.os.AsyncTask;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.esd.Profile;

/**
 * Loads the camera's profile off the UI thread and applies it to the rows; when none comes back
 * the retry dialog is offered.
 */
class CameraSettingActivity$39 extends AsyncTask<Void, Void, Profile> {
    final CameraSettingActivity activity;

    CameraSettingActivity$39(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Profile doInBackground(Void... params) {
        return CameraManager.getInstance().getProfile(this.activity.camera.getSrcId(), true);
    }

    @Override
    protected void onPostExecute(Profile profile) {
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.hideProgress();
        if (profile != null) {
            CameraSettingActivity.applyProfile(this.activity, profile);
        } else {
            // Without a profile the rows that depend on it are hidden or disabled, and the retry
            // dialog is offered.
            CameraSettingActivity.applyProfile(this.activity, null);
            this.activity.showLoadFailedDialog();
        }
    }
}
