/*
 * Loads the account's cameras off the main thread, then refreshes the phone page, reports camera
 * counts to analytics, and may open a player automatically. doInBackground fills cameraManager and
 * returns either a group-filtered subset or the full list. onPostExecute receives that list, or
 * null when loading failed, and drives the page through its update, playback and dialog steps.
 * Both methods read and write fields of the enclosing MainPhonePage. firstShow is cleared at the
 * end, so later runs of this task skip the automatic open unless firstShow is set again.
 */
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

class MainPhonePage$13 extends BackgroundTask<Void, Void, List<CameraInfo>>
{
    final MainPhonePage mainPhonePage;

    MainPhonePage$13(MainPhonePage page)
    {
        mainPhonePage = page;
    }

    @Override
    protected List<CameraInfo> doInBackground(Void... params)
    {
        // A null from loadCameras is the failure signal: null goes on to onPostExecute, which then
        // shows the load-failed dialog instead of updating the list.
        if (mainPhonePage.cameraManager.loadCameras(mainPhonePage.activity, mainPhonePage.userAccount) == null)
            return null;
        ArrayList cameras = mainPhonePage.cameraManager.getCameraList();
        if (AppConfig.groupFilterEnabled)
        {
            // The group id comes from the GeneralInfo preferences and defaults to the empty
            // string. An empty or null filter result falls back to the full list, so an unmatched
            // group shows every camera rather than none; that fallback path also skips
            // mergeLocalCameraSettings.
            List groupCameras = mainPhonePage.filterCamerasByGroup(PreferenceStore.getInstance(mainPhonePage.getActivity().getApplicationContext(), "GeneralInfo").getString("GroupId", ""), cameras);
            if ((groupCameras != null) && (groupCameras.size() > 0))
                return groupCameras;
        }
        else
        {
            // Local settings are merged into the list only when group filtering is off.
            mainPhonePage.mergeLocalCameraSettings(cameras);
        }
        return cameras;
    }

    @Override
    protected void onPostExecute(List<CameraInfo> cameras)
    {
        int canAutoOpen;
        // If the activity is already finishing, nothing else runs, not even the stats record or
        // the firstShow reset at the end.
        if (mainPhonePage.isFinishing())
            return;
        try
        {
            // An IllegalArgumentException from dismissing is only printed, so the list update
            // below still runs.
            mainPhonePage.dismissProgressDialog();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        if (cameras != null)
        {
            HashMap eventParams = new HashMap();
            // The provider name picks the event API. The Flurry branch uses spaced event names.
            // The other branch uses underscore names and also passes a number: the camera count
            // for the first event and the number of stats entries for the second.
            if (AppConfig.productType.getAnalyticsProvider().equals("Flurry"))
            {
                // Counts come from cameraManager, not cameras, so they cover the whole account
                // even when the shown list is group-filtered.
                eventParams.put("number", "" + mainPhonePage.cameraManager.getCameraList().size());
                ActivityTracker.logEvent("camera num in account", eventParams);
                String eventName = "Start session after login : CRS";
                Map cameraStats = CameraUtils.buildCameraStats(mainPhonePage.cameraManager.getCameraList());
                ActivityTracker.logEvent(eventName, cameraStats);
            }
            else
            {
                eventParams.put("number", "" + mainPhonePage.cameraManager.getCameraList().size());
                AnalyticsTracker.onEventValue("camera_num_in_account", eventParams, mainPhonePage.cameraManager.getCameraCount());
                Map cameraStats = CameraUtils.buildCameraStats(mainPhonePage.cameraManager.getCameraList());
                AnalyticsTracker.onEventValue("Start_session_after_login_CRS", cameraStats, cameraStats.size());
            }
            // The displayed items come from cameras, which may be the group subset rather than the
            // whole account.
            mainPhonePage.updateCameraList(cameras);
            mainPhonePage.checkClientUpdate();
            mainPhonePage.refreshCameraStatus(true, false);
            mainPhonePage.bindPhoneCheckPending = true;
            mainPhonePage.updateDevicePreviewTask(0, 0);
            mainPhonePage.requestListRefresh();
            // A start result code of 1 requests playback of the camera named in the launching
            // intent's extras. Resetting it to -1 first means later completions of this task will
            // not open playback again.
            if (mainPhonePage.startResultCode == 1)
            {
                mainPhonePage.startResultCode = -1;
                String srcId = mainPhonePage.activity.getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
                // EventStartTime defaults to -1 when the intent lacks it, and that value is passed
                // unchanged to openPlaybackPlayer.
                long eventStartTime = mainPhonePage.activity.getIntent().getLongExtra("com.closeli.cotcloud.aws.EventStartTime", -1L);
                CameraInfo camera = mainPhonePage.findCameraInfo(srcId);
                if ((camera != null) && (!mainPhonePage.inBackground))
                {
                    // If a type 2 pending event for this camera needs a newer app version, the
                    // whole method returns. That also skips the dialogs and the firstShow check
                    // below, but the stats record and the firstShow reset still happen first.
                    for (int k = 0; k < mainPhonePage.cameraNotices.size(); k++)
                    {
                        CameraNotice notice = mainPhonePage.cameraNotices.get(k);
                        if ((notice != null) && (notice.srcId == camera.getSrcId()) && (notice.type == 2))
                        {
                            if (mainPhonePage.isVersionLower(mainPhonePage.getAppVersionName(), notice.version))
                            {
                                StatsTracker.track(StatsEvent.GetCameraList, StatsStep.Step2);
                                mainPhonePage.firstShow = false;
                                mainPhonePage.setFirstShow(mainPhonePage.activity, false);
                                return;
                            }
                        }
                    }
                    mainPhonePage.openPlaybackPlayer(camera, eventStartTime);
                }
            }
            // canAutoOpen stays 1 only if neither the rate dialog nor the VIP prompt was shown
            // (each only when enabled). A failed load sets it to 0, and it gates the automatic
            // open of a single camera.
            if (AppConfig.rateDialogEnabled)
            	canAutoOpen = (!mainPhonePage.showRateDialog() ? 1 : 0) & 1;
            else
                canAutoOpen = 1;
            if (CloudService.isVip())
                canAutoOpen &= (!mainPhonePage.showVipPrompt() ? 1 : 0);
        }
        else
        {
            mainPhonePage.showLoadFailedDialog();
            canAutoOpen = 0;
        }
        // Recorded for both loaded and failed lists.
        StatsTracker.track(StatsEvent.GetCameraList, StatsStep.Step2);
        if (mainPhonePage.firstShow)
        {
            // Auto-open reads cameraItems, the list built by updateCameraList. It needs exactly
            // one item, a foreground page and canAutoOpen of 1. A failed load (canAutoOpen 0) or
            // two items falls through to the bind-phone dialog when that feature is enabled.
            if ((!mainPhonePage.inBackground) && (mainPhonePage.cameraItems.size() == 1) && (canAutoOpen != 0))
                mainPhonePage.openLivePlayer(mainPhonePage.cameraItems.get(0).camera);
            else if (AppConfig.bindPhoneEnabled)
                mainPhonePage.showBindPhoneDialog();
        }
        // Both the field and setFirstShow are set to false, so the first-show branch above is
        // skipped from now on unless something sets it again.
        mainPhonePage.firstShow = false;
        mainPhonePage.setFirstShow(mainPhonePage.activity, false);
    }
}
