package com.arcsoft.closeli;

import android.app.Activity;
import android.text.TextUtils;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.PreferenceStore;

/**
 * Runs when the page comes back from adding a camera. A camera that the add flow left offline is
 * stored by name as LASTNNAME; if the account's list still shows that camera offline, the page
 * offers the troubleshooting help for it. The stored name is used once.
 */
public class AddCameraResultTask extends BackgroundTask<Void, Void, CameraInfo> {
    final MainPhonePage page;
    final Activity activity;

    public AddCameraResultTask(MainPhonePage page, Activity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    protected CameraInfo doInBackground(Void... params) {
        PreferenceStore store = PreferenceStore.getInstance(activity, "GeneralInfo");
        String lastName = store.getString("com.closeli.cotcloud.aws.LASTNNAME", "");
        if (TextUtils.isEmpty(lastName)) {
            return null;
        }
        store.remove("com.closeli.cotcloud.aws.LASTNNAME").commit();
        for (CameraInfo camera : CameraManager.getInstance().getCameraList()) {
            if (lastName.equals(camera.getDeviceName()) && !camera.isOnline()) {
                return camera;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(CameraInfo camera) {
        if (camera != null && !page.isFinishing()) {
            page.showTroubleShootDialog(camera);
        }
    }
}
