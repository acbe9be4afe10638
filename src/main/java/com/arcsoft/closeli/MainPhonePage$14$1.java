/*
 * Reloads cameras in the background for a login callback and refreshes the page with the result,
 * reaching MainPhonePage through loginCallback's mainPhonePage field. doInBackground returns a
 * group-filtered subset when the stored group matches any camera, otherwise the full list, or null
 * if loading fails. onPostExecute ignores null. Otherwise it marks offline cameras as not
 * peer-connected, refreshes status and previews, and writes the full camera list to
 * cameraDatabase.
 */
package com.arcsoft.closeli;

import android.text.TextUtils;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MainPhonePage$14$1 extends BackgroundTask<Void, Void, List<CameraInfo>>
{
    final MainPhonePage$14 loginCallback;

    MainPhonePage$14$1(MainPhonePage$14 callback)
    {
        loginCallback = callback;
    }

    @Override
    protected List<CameraInfo> doInBackground(Void... params)
    {
        // Null here means loadCameras failed; onPostExecute then does nothing and shows no failure
        // dialog.
        if (loginCallback.mainPhonePage.cameraManager.loadCameras(loginCallback.mainPhonePage.activity, loginCallback.mainPhonePage.userAccount) == null)
            return null;
        ArrayList cameras = loginCallback.mainPhonePage.cameraManager.getCameraList();
        if (AppConfig.groupFilterEnabled)
        {
            // An empty or null filter result falls back to the unfiltered list, and that path
            // skips mergeLocalCameraSettings.
            List groupCameras = loginCallback.mainPhonePage.filterCamerasByGroup(PreferenceStore.getInstance(loginCallback.mainPhonePage.getActivity().getApplicationContext(), "GeneralInfo").getString("GroupId", ""), cameras);
            if ((groupCameras != null) && (groupCameras.size() > 0))
                return groupCameras;
        }
        else
        {
            loginCallback.mainPhonePage.mergeLocalCameraSettings(cameras);
        }
        return cameras;
    }

    @Override
    protected void onPostExecute(List<CameraInfo> cameras)
    {
        if (loginCallback.mainPhonePage.isFinishing())
            return;
        if (cameras != null)
        {
            loginCallback.mainPhonePage.updateCameraList(cameras);
            ArrayList srcIds = new ArrayList();
            Iterator iterator = cameras.iterator();
            while (iterator.hasNext())
            {
                CameraInfo camera = (CameraInfo)iterator.next();
                srcIds.add(camera.getSrcId());
                // Cameras DeviceManager reports as online are left untouched; only offline ones
                // get peerConnected cleared and may have their name stored.
                if (DeviceManager.isOnline(camera.getSrcId()))
                    continue;
                camera.setPeerConnected(false);
                // The name is stored only while addCameraPending is set and the name is non-empty.
                // Each qualifying offline camera overwrites LASTNNAME, so with two such cameras
                // the later one in the list is kept.
                if((!(loginCallback.mainPhonePage.addCameraPending))||(TextUtils.isEmpty(camera.getDeviceName())))
                	continue;
                PreferenceStore preferenceStore = PreferenceStore.getInstance(loginCallback.mainPhonePage.activity, "GeneralInfo");
                preferenceStore.putString("com.closeli.cotcloud.aws.LASTNNAME", camera.getDeviceName());
                preferenceStore.commit();
            }
            loginCallback.mainPhonePage.refreshCameraStatus(true, false);
            loginCallback.mainPhonePage.checkClientUpdate();
            loginCallback.mainPhonePage.updateDevicePreviewTask(0, 0);
            loginCallback.mainPhonePage.requestListRefresh();
            // Saves cameraManager's full list rather than cameras, so group filtering never
            // drops cameras from the database.
            loginCallback.mainPhonePage.cameraDatabase.save(loginCallback.mainPhonePage.cameraManager.getCameraList());
        }
    }
}
