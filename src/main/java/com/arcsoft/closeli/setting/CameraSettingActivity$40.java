package com.arcsoft.closeli.setting;

import android.os.AsyncTask;

import com.arcsoft.closeli.face.FaceManager;

/**
 * Refreshes the account's faces for this camera off the UI thread, then the face row summary.
 */
class CameraSettingActivity$40 extends AsyncTask<Void, Void, Void> {
    final CameraSettingActivity activity;

    CameraSettingActivity$40(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FaceManager.getInstance().loadFaces(this.activity.camera.getSrcId(), false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!this.activity.isFinishing()) {
            this.activity.updateFaceSummary();
        }
    }
}
