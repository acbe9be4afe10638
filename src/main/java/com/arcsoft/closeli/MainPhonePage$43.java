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

/**
 * Keeps the page's cameras in sync with app broadcasts. Actions are compared ignoring case, and
 * the first match in the chain wins.
 */
class MainPhonePage$43 extends BroadcastReceiver{
	final MainPhonePage mainPhonePage;
	MainPhonePage$43(MainPhonePage mainPhonePage){
     this.mainPhonePage = mainPhonePage;
	}
	public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();
        // Broadcasts with a null or empty action are ignored.
        if (TextUtils.isEmpty(action))
            return;

        if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.NetworkStateChanged"))
        {
            // A missing state extra counts as connected. While a refresh is pending,
            // DeviceManager's network flag is left unchanged either way.
            if (intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true))
            {
                Logger.info("MainPhonePage", "network reconnected2!!!");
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
            String str1 = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
            String str2 = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
            if ((str1 != null) && (str2 != null))
            {
                CameraInfo localCameraInfo = mainPhonePage.findCameraInfo(str1);
                if (localCameraInfo != null)
                {
                    localCameraInfo.setDeviceName(str2);
                    mainPhonePage.requestListRefresh();
                    HomeScreenWidget.updateForCamera(mainPhonePage.activity, localCameraInfo);
                }
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetDevicePreview"))
        {
            if (intent.getBooleanExtra("com.closeli.cotcloud.aws.OperationResult", false))
            {
                // Only successful results for a listed camera are applied. The update is posted to
                // the page handler, so it runs after this receiver returns.
                final String str1 = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.path");
                String str2 = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                final boolean bool = intent.getBooleanExtra("com.closeli.cotcloud.aws.thumbnailcache", false);
                final CameraInfo localCameraInfo = mainPhonePage.findCameraInfo(str2);
                if (localCameraInfo != null)
                    mainPhonePage.uiHandler.post(new MainPhonePage$43$1(this,str1,localCameraInfo,bool));
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeleteCamera"))
        {
            String str1 = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            String str2 = intent.getStringExtra("com.closeli.cotcloud.aws.devicename");
            // Stored camera data is cleared before the camera leaves the list. The device name
            // only feeds the removal toast.
            CameraUtils.deleteCameraData(mainPhonePage.activity, str1);
            mainPhonePage.removeCameraBySrcId(str1);
            AppUtils.showToast(mainPhonePage.activity, String.format(mainPhonePage.getString(R.string.camera_removed_tips), new Object[] { str2 }));
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.AddCamera"))
        {
            boolean bool = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
            Logger.error("MainPhonePage", "Received broadcast to add new device, result=" + bool);
            if (bool)
            {
                String str1 = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                String str2 = (String)intent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
                String str3 = intent.getStringExtra("com.closeli.cotcloud.aws.did");
                String str4 = intent.getStringExtra("com.closeli.cotcloud.aws.feature");
                int j = intent.getIntExtra("com.closeli.cotcloud.aws.DvrServiceId", -1);
                String str5 = intent.getStringExtra("com.closeli.cotcloud.aws.DvrServiceName");
                int k = intent.getIntExtra("com.closeli.cotcloud.aws.DvrStatus", 0);
                // Outside login mode 1, a srcId without four word characters then "S_" gets
                // "xxxxS_" prefixed. For example, "ABC123" becomes "xxxxS_ABC123".
                if (AppConfig.productType.getLoginMode() != 1)
                {
                    Logger.error("MainPhonePage", "Received broadcast to add new device, srcId=" + str1);
                    Logger.error("MainPhonePage", "Received broadcast to add new device, not exist in p2p");
                    if ((!TextUtils.isEmpty(str1)) && (!str1.matches("\\w{4}+S_.*")))
                        str1 = "xxxx" + "S_" + str1;
                    Logger.error("MainPhonePage", "Received broadcast to add new device, srcId changed:" + str1);
                }
                // Only prefixed ids not already listed are added, so in login mode 1 an unprefixed
                // id is ignored and a repeated broadcast adds nothing.
                if ((str1 != null) && (str1.matches("\\w{4}+S_.*")) && (mainPhonePage.findCameraInfo(str1) == null))
                {
                    Logger.info("MainPhonePage", "TestStatus not exist!");
                    CameraInfo localCameraInfo = new CameraInfo(mainPhonePage.userAccount, 1000);
                    localCameraInfo.setSrcId(str1);
                    localCameraInfo.setDeviceId(str3);
                    localCameraInfo.setDvrServiceId(j);
                    localCameraInfo.setDvrServiceName(str5);
                    localCameraInfo.setDvrStatus(k);
                    localCameraInfo.setDeviceName(str2);
                    localCameraInfo.setFeature(str4);
                    // Online only if DeviceManager already holds the srcId. Otherwise the camera
                    // is marked offline and disconnected until a status update arrives.
                    ConcurrentHashMap localConcurrentHashMap = DeviceManager.onlineDevices;
                    if ((localConcurrentHashMap != null) && (localConcurrentHashMap.containsKey(localCameraInfo.getSrcId())))
                        localCameraInfo.setOnline(true);
                    else
                    {
                        localCameraInfo.setOnline(false);
                        localCameraInfo.setPeerConnected(false);
                    }
                    mainPhonePage.cameraManager.addCamera(localCameraInfo);
                    // The camera is added to the manager before the check and preview refresh,
                    // which read the manager's list.
                    CameraCheckClient.checkCamera(localCameraInfo.getSrcId(), mainPhonePage.loadCallback);
                    mainPhonePage.checkClientUpdate();
                    mainPhonePage.updateDevicePreviewTask(0, 0);
                    mainPhonePage.requestListRefresh();
                }
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.logincompleted"))
        {
            // While a refresh is pending, login results are ignored entirely.
            if(mainPhonePage.pendingRefresh)
                return;
            int i = intent.getIntExtra("com.closeli.cotcloud.aws.resultcode", -1);
            // Result -20 ends the session and returns to login, as InvalidToken does.
            if (i == -20)
            {
                mainPhonePage.quitToLoginOnPasswordChange();
                return;
            }
            // On any other failure, unless ignoreresult is set, it logs in again if a token or
            // both account and password exist. Result -2 logs out first. Without credentials it
            // only logs, with the password masked.
            if (i != 0)
            {
                if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.ignoreresult", false))
                {
                    Logger.info("MainPhonePage", "p2p login failed, try to relogin: " + i);
                    if ((!TextUtils.isEmpty(mainPhonePage.cloudToken)) || ((!TextUtils.isEmpty(mainPhonePage.userAccount)) && (!TextUtils.isEmpty(mainPhonePage.userPassword))))
                    {
                        if (i == -2)
                            DeviceManager.logout(mainPhonePage.activity, ServiceHelper.getService());
                        DeviceManager.login(mainPhonePage.activity, ServiceHelper.getService(), mainPhonePage.cloudToken, mainPhonePage.userAccount, mainPhonePage.userPassword, mainPhonePage.userId);
                        return;
                    }
                    Logger.info("MainPhonePage", "start to relogin LogOn failed, invalid args: " + mainPhonePage.userAccount + ", " + (TextUtils.isEmpty(mainPhonePage.userPassword) ? "" : "******"));
                    return;
                }
                Logger.info("MainPhonePage", "ignore p2p login result: " + i);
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
            // skipExit is set before finish() so the page's exit handling can see it.
            mainPhonePage.skipExit = true;
            mainPhonePage.activity.finish();
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraStubStatus"))
        {
            String str1 = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            int l = intent.getIntExtra("com.closeli.cotcloud.aws.CameraStubStatus", -1);
            // Applied only for a non-empty srcId and a status of 0 or more. A missing extra reads
            // -1.
            if((!TextUtils.isEmpty(str1))&&(l>=0)){
            	mainPhonePage.setCameraEnabled(str1, l);
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraFirmware")){
             String str = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            if (!TextUtils.isEmpty(str)){
                CameraInfo localCameraInfo = mainPhonePage.findCameraInfo(str);
                if (localCameraInfo == null)
                	return;
                localCameraInfo.markFirmwareUpdated();
                mainPhonePage.requestListRefresh();
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeviceStatusChange"))
        {
            // -1 means the status extra is missing, so the broadcast is ignored.
            int i = intent.getIntExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", -1);
            if (i != -1)
            {
                String str1 = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                CameraInfo localCameraInfo = mainPhonePage.findCameraInfo(str1);
                if (localCameraInfo != null)
                {
                    localCameraInfo.setDeviceStatus(i);
                    mainPhonePage.requestListRefresh();
                    HomeScreenWidget.updateForCamera(mainPhonePage.activity, localCameraInfo);
                }
            }
        }
        else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SmbFollowChanged"))
        {
            String str1 = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            int j = intent.getIntExtra("com.closeli.cotcloud.aws.SmbFollowType", -1);
            // A missing follow type is ignored. The type is set on the looked-up CameraInfo and on
            // the first list item whose srcId matches ignoring case. The list is refreshed only
            // when such an item exists.
            if (j == -1)
            	return;
            CameraInfo localCameraInfo1 = mainPhonePage.findCameraInfo(str1);
            if (localCameraInfo1 != null)
            {
                localCameraInfo1.setSmbFollowType(j);
            }
            Iterator localIterator = mainPhonePage.cameraItems.iterator();
            CameraItem localCameraItem;
            do
            {
                if (!localIterator.hasNext())
                    return;
                localCameraItem = (CameraItem)localIterator.next();
            }
            while (!localCameraItem.camera.getSrcId().equalsIgnoreCase(str1));
            localCameraItem.camera.setSmbFollowType(j);
            mainPhonePage.requestListRefresh();
        }
        else
        {
            String str1;
            Object localObject;
            if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceTimeZone"))
            {
                str1 = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                localObject = intent.getStringExtra("com.closeli.cotcloud.aws.timezone");
                // The time zone is saved to the camera database only, with no list refresh.
                if ((str1 != null) && (localObject != null))
                {
                    CameraInfo localCameraInfo = mainPhonePage.findCameraInfo(str1);
                    if (localCameraInfo != null)
                    {
                        localCameraInfo.setTimeZone((String)localObject);
                        mainPhonePage.cameraDatabase.save(localCameraInfo);
                    }
                }
            }
            else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.ReceivedNotification"))
            {
                // While alerts are muted, notifications are dropped entirely. Titles match the
                // localized or English motion/sound text ignoring case: motion gives type 0, sound
                // gives 1, and anything else is ignored.
                if (!CameraCheckClient.isAlertMuted())
                {
                    String str2 = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationTitle");
                    String str3 = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationMessage");
                    String str4 = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationDeviceId");
                    if ((str2 != null) && (!"".equals(str2)))
                    {
                        int k;
                        if ((!str2.equalsIgnoreCase(mainPhonePage.activity.getString(R.string.motion_detect)))
                                && (!str2.equalsIgnoreCase("Motion detection")))
                        {
                            if ((!str2.equalsIgnoreCase(mainPhonePage.activity.getString(R.string.audio_detect)))
                                    && (!str2.equalsIgnoreCase("Sound detection")))
                                return;
                            k = 1;
                        }
                        else
                        	k = 0;
                        WarningItem localWarningItem = new WarningItem(mainPhonePage);
                        localWarningItem.type = k;
                        localWarningItem.title = str2;
                        localWarningItem.message = str3;
                        localWarningItem.deviceId = str4;
                        mainPhonePage.warningItems.add(localWarningItem);
                        mainPhonePage.refreshItemsAndNotify();
                        CameraInfo localCameraInfo = mainPhonePage.findCameraInfo(str4);
                        // The warning is queued even for an unknown device. The camera's flag and
                        // the list refresh happen only when the flag was not already set.
                        if (localCameraInfo != null)
                        {
                            if ((k == 0) && (!localCameraInfo.hasMotionAlert()))
                            {
                                localCameraInfo.setMotionAlert(true);
                                mainPhonePage.requestListRefresh();
                            }
                            else if ((k == 1) && (!localCameraInfo.hasSoundAlert()))
                            {
                                localCameraInfo.setSoundAlert(true);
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
            	// Rebuilds the page list from the CameraManager singleton. The action is matched
            	// as spelled, ignoring case.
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
