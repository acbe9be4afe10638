package com.arcsoft.closeli;

import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.analytics.AnalyticsTracker;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.CameraUtils;
import com.arcsoft.closeli.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the camera list off the UI thread, then on the UI thread logs analytics, refreshes the
 * page and may open a camera directly.
 */
class MainPhonePage$13 extends BackgroundTask<Void, Void, List<CameraInfo>>
{
    final MainPhonePage mainPhonePage;

    MainPhonePage$13(MainPhonePage mma)
    {
        mainPhonePage = mma;
    }

    @Override
    protected List<CameraInfo> doInBackground(Void... paramVarArgs)
    {
        if (mainPhonePage.cameraManager.loadCameras(mainPhonePage.activity, mainPhonePage.userAccount) == null)
            return null;
        ArrayList localArrayList = mainPhonePage.cameraManager.getCameraList();
        // With group filtering on, a non-empty filtered list replaces the full list, and a null or
        // empty result falls back to the full list. Local settings are merged only when filtering
        // is off.
        if (AppConfig.groupFilterEnabled)
        {
            List localList = mainPhonePage.filterCamerasByGroup(PreferenceStore.getInstance(mainPhonePage.getActivity().getApplicationContext(), "GeneralInfo").getString("GroupId", ""), localArrayList);
            if ((localList != null) && (localList.size() > 0))
                return localList;
        }
        else
        {
            mainPhonePage.mergeLocalCameraSettings(localArrayList);
        }
        return localArrayList;
    }

    @Override
    protected void onPostExecute(List<CameraInfo> paramList)
    {
        int j;
        // Loading can finish after the page is gone, so nothing below may touch it then.
        if (mainPhonePage.isFinishing())
            return;
        // An IllegalArgumentException from dismissing the dialog is printed and swallowed, so the
        // loaded list is still applied.
        try
        {
            mainPhonePage.dismissProgressDialog();
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            localIllegalArgumentException.printStackTrace();
        }
        if (paramList != null)
        {
            HashMap localHashMap = new HashMap();
            if (AppConfig.productType.getAnalyticsProvider().equals("Flurry"))
            {
                // Counts come from cameraManager, not paramList, so they cover the whole account
                // even when the shown list is group-filtered.
                localHashMap.put("number", "" + mainPhonePage.cameraManager.getCameraList().size());
                ActivityTracker.logEvent("camera num in account", localHashMap);
                String str = "Start session after login : CRS";
                Map localMap = CameraUtils.buildCameraStats(mainPhonePage.cameraManager.getCameraList());
                ActivityTracker.logEvent(str, localMap);
            }
            else
            {
                localHashMap.put("number", "" + mainPhonePage.cameraManager.getCameraList().size());
                AnalyticsTracker.onEventValue("camera_num_in_account", localHashMap, mainPhonePage.cameraManager.getCameraCount());
                Map localMap = CameraUtils.buildCameraStats(mainPhonePage.cameraManager.getCameraList());
                AnalyticsTracker.onEventValue("Start_session_after_login_CRS", localMap, localMap.size());
            }
            mainPhonePage.updateCameraList(paramList);
            mainPhonePage.checkClientUpdate();
            mainPhonePage.refreshCameraStatus(true, false);
            mainPhonePage.bindPhoneCheckPending = true;
            mainPhonePage.updateDevicePreviewTask(0, 0);
            mainPhonePage.requestListRefresh();
            // Code 1 is consumed once by resetting it to -1, so the event from the launching
            // intent plays only on the first load. A missing start time arrives as -1.
            if (mainPhonePage.startResultCode == 1)
            {
                mainPhonePage.startResultCode = -1;
                String str = mainPhonePage.activity.getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
                long l = mainPhonePage.activity.getIntent().getLongExtra("com.closeli.cotcloud.aws.EventStartTime", -1L);
                CameraInfo localCameraInfo = mainPhonePage.findCameraInfo(str);
                if ((localCameraInfo != null) && (!mainPhonePage.inBackground))
                {
                    // If a type 2 pending event for this camera needs a newer app version, the
                    // whole method returns. That also skips the dialogs and the firstShow check
                    // below, but the stats record and the firstShow reset still happen first.
                    for (int k = 0; k < mainPhonePage.cameraNotices.size(); k++)
                    {
                        CameraNotice localPendingEvent = mainPhonePage.cameraNotices.get(k);
                        if ((localPendingEvent != null) && (localPendingEvent.srcId == localCameraInfo.getSrcId()) && (localPendingEvent.type == 2))
                        {
                            String str1 = mainPhonePage.getAppVersionName();
                            if (mainPhonePage.isVersionLower(str1, localPendingEvent.version))
                            {
                                StatsTracker.track(StatsEvent.GetCameraList, StatsStep.Step2);
                                mainPhonePage.firstShow = false;
                                mainPhonePage.setFirstShow(mainPhonePage.activity, false);
                                return;
                            }
                        }
                    }
                    mainPhonePage.openPlaybackPlayer(localCameraInfo, l);
                }
            }
            // j stays 1 only if neither the rate dialog nor the VIP prompt was shown (each only
            // when enabled). A failed load sets it to 0, and it gates the automatic open of a
            // single camera.
            if (AppConfig.rateDialogEnabled)
            	j = (!mainPhonePage.showRateDialog() ? 1 : 0) & 1;
            else
                j = 1;
            if (CloudService.isVip())
                j &= (!mainPhonePage.showVipPrompt() ? 1 : 0);
        }
        else
        {
            mainPhonePage.showLoadFailedDialog();
            j = 0;
        }
        StatsTracker.track(StatsEvent.GetCameraList, StatsStep.Step2);
        // On first show only: with exactly one camera, the page in the foreground and no dialog
        // up, go straight to live view. Otherwise offer phone binding if that is enabled.
        if (mainPhonePage.firstShow)
        {
            if ((!mainPhonePage.inBackground) && (mainPhonePage.cameraItems.size() == 1) && (j != 0))
                mainPhonePage.openLivePlayer(mainPhonePage.cameraItems.get(0).camera);
            else if (AppConfig.bindPhoneEnabled)
                mainPhonePage.showBindPhoneDialog();
        }
        // Cleared both in memory and in the stored setting, so the automatic open never repeats.
        mainPhonePage.firstShow = false;
        mainPhonePage.setFirstShow(mainPhonePage.activity, false);
    }
}
