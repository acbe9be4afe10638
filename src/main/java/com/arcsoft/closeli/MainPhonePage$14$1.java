package com.arcsoft.closeli;

import android.text.TextUtils;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Same load as the page start, run after cloud login. There are no analytics or dialogs here, and
 * the result is saved to the camera database.
 */
class MainPhonePage$14$1 extends BackgroundTask<Void, Void, List<CameraInfo>>
{
    final MainPhonePage$14 loginCallback;

    MainPhonePage$14$1(MainPhonePage$14 callback)
    {
        loginCallback = callback;
    }

    @Override
    protected List<CameraInfo> doInBackground(Void... paramArrayOfVoid)
    {
        loginCallback.mainPhonePage.cameraManager.loadCameras();
        ArrayList localArrayList = loginCallback.mainPhonePage.cameraManager.getCameraList();
        // Same rule as at start: a non-empty group-filtered list wins; otherwise the full list is
        // used, with local settings merged when filtering is off.
        if (AppConfig.groupFilterEnabled)
        {
            List localList = loginCallback.mainPhonePage.filterCamerasByGroup(PreferenceStore.open(loginCallback.mainPhonePage.getHostContext().getApplicationContext(), "GeneralInfo").getString("GroupId", ""), localArrayList);
            if ((localList != null) && (localList.size() > 0))
                return localList;
        }
        else
        {
            MainPhonePage.mergeLocalCameraSettings(loginCallback.mainPhonePage, localArrayList);
        }
        return localArrayList;
    }

    @Override
    protected void onPostExecute(List<CameraInfo> paramList)
    {
        if (loginCallback.mainPhonePage.isPageDestroyed())
            return;
        if (paramList != null)
        {
            MainPhonePage.updateCameraList(loginCallback.mainPhonePage, paramList);
            ArrayList localArrayList = new ArrayList();
            Iterator localIterator = paramList.iterator();
            while (localIterator.hasNext())
            {
                CameraInfo localCameraInfo = (CameraInfo)localIterator.next();
                localArrayList.add(localCameraInfo.getSrcId());
                // Cameras that DeviceManager does not report online are marked disconnected. While
                // an add-camera flow is pending, a named offline camera's name is stored as
                // LASTNNAME; with several, the last one iterated wins.
                if (DeviceManager.isDeviceOnline(localCameraInfo.getSrcId()))
                    continue;
                localCameraInfo.setDisconnected(true);
                if((!(loginCallback.mainPhonePage.addCameraPending))||(TextUtils.isEmpty(localCameraInfo.getCameraName())))
                	continue;
                PreferenceStore localPreferenceStore = PreferenceStore.open(loginCallback.mainPhonePage.activity, "GeneralInfo");
                localPreferenceStore.putString("com.closeli.cotcloud.aws.LASTNNAME", localCameraInfo.getCameraName());
                localPreferenceStore.commit();
            }
            MainPhonePage.refreshCameraStatus(loginCallback.mainPhonePage, true, false);
            loginCallback.mainPhonePage.checkClientUpdate();
            MainPhonePage.updateDevicePreviewTask(loginCallback.mainPhonePage, 0, 0);
            loginCallback.mainPhonePage.requestListRefresh();
            // Saves cameraManager's full list rather than paramList, so group filtering never
            // drops cameras from the database.
            loginCallback.mainPhonePage.cameraDatabase.saveCameras(loginCallback.mainPhonePage.cameraManager.getCameraList());
        }
    }
}
