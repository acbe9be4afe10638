package com.arcsoft.ipcameratablet;

import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Background task that loads the camera list and applies it to the page on completion.
 */
class MainTabletPage$5$1 extends BackgroundTask
{
  final MainTabletPage$5 task;

  MainTabletPage$5$1(MainTabletPage$5 paramTask)
  {
    this.task = paramTask;
  }

  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return loadCameraList((Void[]) paramArrayOfObject);
  }

  @Override
  protected void onPostExecute(Object paramObject)
  {
    onCameraListLoaded((ArrayList) paramObject);
  }

  /**
   * Skipped when loading returned null or the page is finishing.
   */
  protected void onCameraListLoaded(ArrayList<CameraInfo> paramArrayList)
  {
    if ((paramArrayList != null) && (!this.task.page.isFinishing()))
    {
      this.task.page.mergeCameraList(paramArrayList);
      ArrayList localArrayList = new ArrayList();
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        CameraInfo localCameraInfo = (CameraInfo)localIterator.next();
        localArrayList.add(localCameraInfo.getSrcId());
        // Cameras DeviceManager reports online are left as they are. The others are marked as not
        // connected.
        if (DeviceManager.isOnline(localCameraInfo.getSrcId()))
          continue;
        localCameraInfo.setPeerConnected(false);
        // While a camera add is pending, the name of each offline named camera is stored, so the
        // last one iterated wins.
        if ((!this.task.page.addCameraPending) || (TextUtils.isEmpty(localCameraInfo.getDeviceName())))
          continue;
        PreferenceStore localPreferenceStore2 = PreferenceStore.getInstance(this.task.page.activity, "GeneralInfo");
        localPreferenceStore2.putString("com.closeli.cotcloud.aws.LASTNNAME", localCameraInfo.getDeviceName());
        localPreferenceStore2.commit();
      }
      this.task.page.requestCameraStatus(true, false);
      this.task.page.checkClientUpdate();
      this.task.page.updatePreviewTask(0, 0);
      this.task.page.requestRefresh();
      ArrayList localArrayList2 = this.task.page.cameraManager.getCameraList();
      // The full manager list is saved, not the possibly group-filtered list shown.
      this.task.page.cameraDatabase.save(localArrayList2);
    }
  }

  /**
   * Runs off the main thread. Loads cameras into the manager and returns either the full list or
   * the group-filtered list.
   */
  protected ArrayList<CameraInfo> loadCameraList(Void... paramArrayOfVoid)
  {
    this.task.page.cameraManager.loadCameras(this.task.page.activity, this.task.page.userAccount);
    ArrayList localArrayList1 = this.task.page.cameraManager.getCameraList();
    this.task.page.restoreCameraStates(localArrayList1);
    ArrayList localArrayList2 = localArrayList1;
    if (AppConfig.groupFilterEnabled)
    {
      PreferenceStore localPreferenceStore = PreferenceStore.getInstance(this.task.page.getActivity().getApplicationContext(), "GeneralInfo");
      String str = localPreferenceStore.getString("GroupId", "");
      ArrayList localArrayList3 = (ArrayList) this.task.page.filterCamerasByGroup(str, localArrayList1);
      localArrayList2 = localArrayList3;
      // If group filtering yields nothing, the full list is used so the page never shows an empty
      // group.
      if ((localArrayList2 == null) || (localArrayList2.size() <= 0))
        localArrayList2 = localArrayList1;
    }
    return localArrayList2;
  }
}
