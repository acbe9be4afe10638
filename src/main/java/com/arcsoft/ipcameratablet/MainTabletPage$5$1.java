/*
 * Background task that loads the user's cameras and merges them into the page. doInBackground runs
 * loadCameraList, which loads the cameras, restores their states and may narrow the list to the
 * saved group. onPostExecute passes that result to onCameraListLoaded. That method merges the
 * list, clears the peer-connected flag of offline cameras, and then starts status requests, the
 * update check, preview tasks, a refresh and a database save.
 */
package com.arcsoft.ipcameratablet;

import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;

class MainTabletPage$5$1 extends BackgroundTask
{
  final MainTabletPage$5 task;

  MainTabletPage$5$1(MainTabletPage$5 task)
  {
    this.task = task;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return loadCameraList((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    onCameraListLoaded((ArrayList) result);
  }

  protected void onCameraListLoaded(ArrayList<CameraInfo> cameras)
  {
    // Nothing happens for a null list or once the page is finishing, so a late result cannot touch
    // a closing page.
    if ((cameras != null) && (!this.task.page.isFinishing()))
    {
      this.task.page.mergeCameraList(cameras);
      ArrayList srcIds = new ArrayList();
      Iterator iterator = cameras.iterator();
      while (iterator.hasNext())
      {
        CameraInfo camera = (CameraInfo)iterator.next();
        srcIds.add(camera.getSrcId());
        // Cameras DeviceManager reports online are left as they are. The others are marked as not
        // connected.
        if (DeviceManager.isOnline(camera.getSrcId()))
          continue;
        camera.setPeerConnected(false);
        // While an add is pending, each offline camera with a name overwrites LASTNNAME, so the
        // last such camera in list order wins.
        if ((!this.task.page.addCameraPending) || (TextUtils.isEmpty(camera.getDeviceName())))
          continue;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.task.page.activity, "GeneralInfo");
        preferenceStore.putString("com.closeli.cotcloud.aws.LASTNNAME", camera.getDeviceName());
        preferenceStore.commit();
      }
      this.task.page.requestCameraStatus(true, false);
      this.task.page.checkClientUpdate();
      this.task.page.updatePreviewTask(0, 0);
      this.task.page.requestRefresh();
      // The save writes the manager's full camera list, not the group-filtered list that was
      // merged.
      this.task.page.cameraDatabase.save(this.task.page.cameraManager.getCameraList());
    }
  }

  protected ArrayList<CameraInfo> loadCameraList(Void... params)
  {
    this.task.page.cameraManager.loadCameras(this.task.page.activity, this.task.page.userAccount);
    ArrayList cameras = this.task.page.cameraManager.getCameraList();
    this.task.page.restoreCameraStates(cameras);
    ArrayList shownCameras = cameras;
    // With group filtering on, only cameras of the saved GroupId are kept. A null or empty filter
    // result falls back to the full list, so filtering alone never leaves the page without cameras
    // when cameras exist.
    if (AppConfig.groupFilterEnabled)
    {
      PreferenceStore preferenceStore = PreferenceStore.getInstance(this.task.page.getActivity().getApplicationContext(), "GeneralInfo");
      String groupId = preferenceStore.getString("GroupId", "");
      shownCameras = (ArrayList) this.task.page.filterCamerasByGroup(groupId, cameras);
      if ((shownCameras == null) || (shownCameras.size() <= 0))
        shownCameras = cameras;
    }
    return shownCameras;
  }
}
