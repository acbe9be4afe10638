/*
 * Receives the page's broadcast actions and applies each one to the enclosing MainPhonePage.
 * Network state goes to DeviceManager. Name, preview, delete, add, firmware, status, follow type
 * and time zone broadcasts update the matching CameraInfo or the camera list. Login results
 * trigger a relogin or quitToLoginOnPasswordChange, and notifications add warning items. Actions
 * are compared ignoring case in one if/else chain, so at most one branch runs per broadcast.
 * Cameras are found with findCameraInfo by srcId, and several branches skip their update when that
 * lookup returns null.
 */
package com.arcsoft.closeli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.appwidget.HomeScreenWidget;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.CameraUtils;
import com.closeli.cotcloud.aws.R;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

class MainPhonePage$43 extends BroadcastReceiver{
	final MainPhonePage mainPhonePage;
	MainPhonePage$43(MainPhonePage mainPhonePage){
     this.mainPhonePage = mainPhonePage;
	}
	public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();
        // A null or empty action returns at once, which also keeps the equalsIgnoreCase calls
        // below from running on null.
        if (TextUtils.isEmpty(action))
            return;

        if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.NetworkStateChanged"))
        {
            // A missing state extra defaults to true and counts as connected.
            if (intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true))
            {
                Logger.info("MainPhonePage", "network reconnected2!!!");
                // While pendingRefresh is set, network changes are not passed to DeviceManager in
                // either direction.
                if(mainPhonePage.pendingRefresh)
                    return;
                DeviceManager.setNetworkAvailable(true);
            }
            else
            {
                Logger.info("MainPhonePage", "network disconnected2!!!");
                if(mainPhonePage.pendingRefresh)
                    return;
                DeviceManager.setNetworkAvailable(false);
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName"))
        {
            // Both extras are read as CharSequence and cast to String. The update needs both, and
            // an unknown srcId changes nothing.
            String srcId = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
            String deviceName = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
            if ((srcId != null) && (deviceName != null))
            {
                CameraInfo camera = mainPhonePage.findCameraInfo(srcId);
                if (camera != null)
                {
                    camera.setDeviceName(deviceName);
                    mainPhonePage.requestListRefresh();
                    HomeScreenWidget.updateForCamera(mainPhonePage.activity, camera);
                }
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetDevicePreview"))
        {
            // Only successful preview results are handled; the path, camera and cache flag go to a
            // runnable posted to uiHandler.
            if (intent.getBooleanExtra("com.closeli.cotcloud.aws.OperationResult", false))
            {
                final String path = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.path");
                String srcId = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                final boolean fromCache = intent.getBooleanExtra("com.closeli.cotcloud.aws.thumbnailcache", false);
                final CameraInfo camera = mainPhonePage.findCameraInfo(srcId);
                if (camera != null)
                    mainPhonePage.uiHandler.post(new MainPhonePage$43$1(this,path,camera,fromCache));
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeleteCamera"))
        {
            String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            String deviceName = intent.getStringExtra("com.closeli.cotcloud.aws.devicename");
            // The camera's stored data is deleted and the camera is removed from the page by
            // srcId, then the toast formats the device name into camera_removed_tips.
            CameraUtils.deleteCameraData(mainPhonePage.activity, srcId);
            mainPhonePage.removeCameraBySrcId(srcId);
            AppUtils.showToast(mainPhonePage.activity, String.format(mainPhonePage.getString(R.string.camera_removed_tips), new Object[] { deviceName }));
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.AddCamera"))
        {
            // A false or missing ConfigResult only logs the result and adds nothing.
            boolean configResult = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
            Logger.error("MainPhonePage", "Received broadcast to add new device, result=" + configResult);
            if (configResult)
            {
                String srcId = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                String deviceName = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
                String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.did");
                String feature = intent.getStringExtra("com.closeli.cotcloud.aws.feature");
                int dvrServiceId = intent.getIntExtra("com.closeli.cotcloud.aws.DvrServiceId", -1);
                String dvrServiceName = intent.getStringExtra("com.closeli.cotcloud.aws.DvrServiceName");
                int dvrStatus = intent.getIntExtra("com.closeli.cotcloud.aws.DvrStatus", 0);
                // Outside login mode 1, a non-empty srcId that lacks the prefix pattern gets
                // "xxxx" + "S_" put in front; for example "1234" becomes "xxxxS_1234", which then
                // passes the pattern check below.
                if (AppConfig.productType.getLoginMode() != 1)
                {
                    Logger.error("MainPhonePage", "Received broadcast to add new device, srcId=" + srcId);
                    Logger.error("MainPhonePage", "Received broadcast to add new device, not exist in p2p");
                    if ((!TextUtils.isEmpty(srcId)) && (!srcId.matches("\\w{4}+S_.*")))
                        srcId = "xxxx" + "S_" + srcId;
                    Logger.error("MainPhonePage", "Received broadcast to add new device, srcId changed:" + srcId);
                }
                // The pattern must match the whole string: four word characters, then S_, then
                // anything, e.g. "abcdS_9". A null srcId, a non-matching one, or a camera the page
                // already knows is skipped, so a repeated broadcast adds nothing.
                if ((srcId != null) && (srcId.matches("\\w{4}+S_.*")) && (mainPhonePage.findCameraInfo(srcId) == null))
                {
                    Logger.info("MainPhonePage", "TestStatus not exist!");
                    CameraInfo camera = new CameraInfo(mainPhonePage.userAccount, 1000);
                    camera.setSrcId(srcId);
                    camera.setDeviceId(deviceId);
                    camera.setDvrServiceId(dvrServiceId);
                    camera.setDvrServiceName(dvrServiceName);
                    camera.setDvrStatus(dvrStatus);
                    camera.setDeviceName(deviceName);
                    camera.setFeature(feature);
                    // Online state comes from DeviceManager.onlineDevices keyed by srcId; a null
                    // map or absent key leaves the camera offline and not peer-connected.
                    ConcurrentHashMap onlineDevices = DeviceManager.onlineDevices;
                    if ((onlineDevices != null) && (onlineDevices.containsKey(camera.getSrcId())))
                        camera.setOnline(true);
                    else
                    {
                        camera.setOnline(false);
                        camera.setPeerConnected(false);
                    }
                    // After the camera is added, CameraCheckClient checks it with loadCallback,
                    // and the client update check, previews and list are refreshed.
                    mainPhonePage.cameraManager.addCamera(camera);
                    CameraCheckClient.checkCamera(camera.getSrcId(), mainPhonePage.loadCallback);
                    mainPhonePage.checkClientUpdate();
                    mainPhonePage.updateDevicePreviewTask(0, 0);
                    mainPhonePage.requestListRefresh();
                }
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.logincompleted"))
        {
            // Login results are ignored entirely while pendingRefresh is set.
            if(mainPhonePage.pendingRefresh)
                return;
            int resultCode = intent.getIntExtra("com.closeli.cotcloud.aws.resultcode", -1);
            // Result -20 calls quitToLoginOnPasswordChange and stops. Any other non-zero result
            // retries unless ignoreresult is true, and 0 calls onLoginSucceeded.
            if (resultCode == -20)
            {
                mainPhonePage.quitToLoginOnPasswordChange();
                return;
            }
            if (resultCode != 0)
            {
                if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.ignoreresult", false))
                {
                    Logger.info("MainPhonePage", "p2p login failed, try to relogin: " + resultCode);
                    // A relogin needs a cloud token, or both account and password, and result -2
                    // also logs out first. Without those arguments only a log line is written,
                    // with the password masked as ******.
                    if ((!TextUtils.isEmpty(mainPhonePage.cloudToken)) || ((!TextUtils.isEmpty(mainPhonePage.userAccount)) && (!TextUtils.isEmpty(mainPhonePage.userPassword))))
                    {
                        if (resultCode == -2)
                            DeviceManager.logout(mainPhonePage.activity, ServiceHelper.getService());
                        DeviceManager.login(mainPhonePage.activity, ServiceHelper.getService(), mainPhonePage.cloudToken, mainPhonePage.userAccount, mainPhonePage.userPassword, mainPhonePage.userId);
                        return;
                    }
                    Logger.info("MainPhonePage", "start to relogin LogOn failed, invalid args: " + mainPhonePage.userAccount + ", " + (TextUtils.isEmpty(mainPhonePage.userPassword) ? "" : "******"));
                    return;
                }
                Logger.info("MainPhonePage", "ignore p2p login result: " + resultCode);
                return;
            }
            onLoginSucceeded();
        }
        else if (action.equalsIgnoreCase("init.cameralist.completed"))
        {
            if (mainPhonePage.cameraListAdapter != null)
                mainPhonePage.cameraListAdapter.notifyDataSetChanged();
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.close.activities"))
        {
            mainPhonePage.skipExit = true;
            mainPhonePage.activity.finish();
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraStubStatus"))
        {
            String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            int stubStatus = intent.getIntExtra("com.closeli.cotcloud.aws.CameraStubStatus", -1);
            // Both a non-empty srcId and a stub status of 0 or more are required, so the -1
            // default for a missing extra is ignored.
            if((!TextUtils.isEmpty(srcId))&&(stubStatus>=0)){
            	mainPhonePage.setCameraEnabled(srcId, stubStatus);
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraFirmware")){
             String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            if (!TextUtils.isEmpty(srcId)){
                CameraInfo camera = mainPhonePage.findCameraInfo(srcId);
                if (camera == null)
                	return;
                camera.markFirmwareUpdated();
                mainPhonePage.requestListRefresh();
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeviceStatusChange"))
        {
            int deviceStatus = intent.getIntExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", -1);
            // -1, the default for a missing extra, means no status, and the broadcast is ignored.
            if (deviceStatus != -1)
            {
                String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                CameraInfo camera = mainPhonePage.findCameraInfo(srcId);
                if (camera != null)
                {
                    camera.setDeviceStatus(deviceStatus);
                    mainPhonePage.requestListRefresh();
                    HomeScreenWidget.updateForCamera(mainPhonePage.activity, camera);
                }
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SmbFollowChanged"))
        {
            String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            int followType = intent.getIntExtra("com.closeli.cotcloud.aws.SmbFollowType", -1);
            // A missing follow type (-1) stops here before any camera is touched.
            if (followType == -1)
            	return;
            CameraInfo camera = mainPhonePage.findCameraInfo(srcId);
            if (camera != null)
            {
                camera.setSmbFollowType(followType);
            }
            // Scans cameraItems for the first camera whose srcId matches ignoring case. With no
            // match the loop returns without refreshing; otherwise that item's camera also gets
            // the follow type and the list is redrawn.
            Iterator iterator = mainPhonePage.cameraItems.iterator();
            CameraItem cameraItem;
            do
            {
                if (!iterator.hasNext())
                    return;
                cameraItem = (CameraItem)iterator.next();
            }
            while (!cameraItem.camera.getSrcId().equalsIgnoreCase(srcId));
            cameraItem.camera.setSmbFollowType(followType);
            mainPhonePage.requestListRefresh();
        }
        else
        {
            String srcId;
            Object timeZone;
            // The time zone update needs both extras and a known camera. It is saved to
            // cameraDatabase but does not refresh the list.
            if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceTimeZone"))
            {
                srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                timeZone = intent.getStringExtra("com.closeli.cotcloud.aws.timezone");
                if ((srcId != null) && (timeZone != null))
                {
                    CameraInfo camera = mainPhonePage.findCameraInfo(srcId);
                    if (camera != null)
                    {
                        camera.setTimeZone((String)timeZone);
                        mainPhonePage.cameraDatabase.save(camera);
                    }
                }
            }
            else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.ReceivedNotification"))
            {
                // Nothing happens while alerts are muted or when the title is null or empty.
                if (!CameraCheckClient.isAlertMuted())
                {
                    String title = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationTitle");
                    String message = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationMessage");
                    String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationDeviceId");
                    if ((title != null) && (!"".equals(title)))
                    {
                        int alertType;
                        // The title decides the alert type. Matching the localized or English
                        // motion text gives 0, matching the sound text gives 1, and any other
                        // title returns before a warning item is created.
                        if ((!title.equalsIgnoreCase(mainPhonePage.activity.getString(R.string.motion_detect)))
                                && (!title.equalsIgnoreCase("Motion detection")))
                        {
                            if ((!title.equalsIgnoreCase(mainPhonePage.activity.getString(R.string.audio_detect)))
                                    && (!title.equalsIgnoreCase("Sound detection")))
                                return;
                            alertType = 1;
                        }
                        else
                        	alertType = 0;
                        WarningItem warningItem = new WarningItem(mainPhonePage);
                        warningItem.type = alertType;
                        warningItem.title = title;
                        warningItem.message = message;
                        warningItem.deviceId = deviceId;
                        // The warning item is added even when deviceId matches no camera; only the
                        // camera's alert flag depends on that lookup.
                        mainPhonePage.warningItems.add(warningItem);
                        mainPhonePage.refreshItemsAndNotify();
                        CameraInfo camera = mainPhonePage.findCameraInfo(deviceId);
                        if (camera != null)
                        {
                            // Each flag is set only when not already set, so a repeated motion
                            // alert for the same camera adds a warning item but does not call
                            // requestListRefresh again.
                            if ((alertType == 0) && (!camera.hasMotionAlert()))
                            {
                                camera.setMotionAlert(true);
                                mainPhonePage.requestListRefresh();
                            }
                            else if ((alertType == 1) && (!camera.hasSoundAlert()))
                            {
                                camera.setSoundAlert(true);
                                mainPhonePage.requestListRefresh();
                            }
                        }
                    }
                }
           }
            else if ("com.closeli.cotcloud.aws.InvalidToken".equalsIgnoreCase(action))
            {
                mainPhonePage.quitToLoginOnPasswordChange();
            }
            else{
            	// Rebuilds the page list from the CameraManager singleton's camera list.
            	if("com.closeli.cotcloud.aws.RefreshCamearList".equalsIgnoreCase(action))
            	{
            		mainPhonePage.updateCameraList(CameraManager.getInstance().getCameraList());
            		mainPhonePage.requestListRefresh();
            	}
            }
        }
    }

    private void onLoginSucceeded()
    {
    }
}
