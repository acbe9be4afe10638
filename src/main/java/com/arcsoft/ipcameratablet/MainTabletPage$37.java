/*
 * Central broadcast receiver for the tablet page. It matches the intent action case-insensitively
 * against a fixed set of actions and applies each one to the page's camera list, cloud and peer
 * login, alert notifications or lifecycle. Most branches look up the camera by srcId through
 * getCameraInfo, change it, and call requestRefresh to redraw. Thumbnail results are posted to the
 * page's main handler instead of being applied here. Actions that are empty or unknown are
 * ignored.
 */
package com.arcsoft.ipcameratablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.CameraUtils;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.closeli.cotcloud.aws.R;

import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import com.arcsoft.closeli.utils.DateTimeConfig;
class MainTabletPage$37 extends BroadcastReceiver {
  final MainTabletPage page;

  MainTabletPage$37(MainTabletPage page) {
    this.page = page;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!TextUtils.isEmpty(action)) {
      if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName")) {
        String srcId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        String deviceName = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
        // Both extras must be present, and an unknown srcId is ignored with no refresh.
        if ((srcId != null) && (deviceName != null)) {
          CameraInfo camera = this.page.getCameraInfo(srcId);
          if (camera != null) {
            camera.setDeviceName(deviceName);
            this.page.requestRefresh();
          }
        }
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetDevicePreview")) {
        // Only successful preview fetches are handled. The path, source and cache flag are handed
        // to a runnable that runs through the page's main handler.
        if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.OperationResult", false))
          return;
        String path = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.path");
        String srcId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        boolean fromCache = intent.getBooleanExtra("com.closeli.cotcloud.aws.thumbnailcache", false);
        this.page.mainHandler.post(new MainTabletPage$37$1(this, path, srcId, fromCache));
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeleteCamera")) {
        String srcId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        String deviceName = intent.getStringExtra("com.closeli.cotcloud.aws.devicename");
        // Stored data for the camera is deleted before the camera is removed from the page's list.
        // The removal toast, formatted with the device name from the intent, appears only while
        // the page is not paused.
        CameraUtils.deleteCameraData(this.page.activity, srcId);
        this.page.removeCameraBySrc(srcId);
        if (!this.page.paused)
          AppUtils.showToast(this.page.activity, String.format(this.page.getString(R.string.camera_removed_tips), new Object[]{deviceName}));
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.AddCamera")) {
        boolean configResult = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
        Logger.error("MainTabletPage", "Received broadcast to add new device, result=" + configResult);
        if (configResult) {
          String srcId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
          String deviceName = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
          String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.did");
          String feature = intent.getStringExtra("com.closeli.cotcloud.aws.feature");
          int dvrServiceId = intent.getIntExtra("com.closeli.cotcloud.aws.DvrServiceId", -1);
          String dvrServiceName = intent.getStringExtra("com.closeli.cotcloud.aws.DvrServiceName");
          int dvrStatus = intent.getIntExtra("com.closeli.cotcloud.aws.DvrStatus", 0);
          // In any login mode other than 1, a non-empty id without the prefix is rewritten, so
          // "abc123" becomes "xxxxS_abc123". In mode 1 the id is kept as sent.
          if (AppConfig.productType.getLoginMode() != 1) {
            Logger.error("MainTabletPage", "Received broadcast to add new device, srcId=" + srcId);
            Logger.error("MainTabletPage", "Received broadcast to add new device, not exist in p2p");
            // give plain ids the prefixed form expected for a srcId
            if ((!TextUtils.isEmpty(srcId)) && (!srcId.matches("\\w{4}+S_.*")))
              srcId = "xxxxS_" + srcId;
            Logger.error("MainTabletPage", "Received broadcast to add new device, srcId changed:" + srcId);
          }
          // Only ids made of four word characters followed by "S_" are accepted, and only when the
          // camera is not already known, so a repeated add broadcast creates no duplicate. A null
          // id, or an unprefixed id in mode 1, is dropped here.
          if ((srcId != null) && (srcId.matches("\\w{4}+S_.*"))) {
            if (this.page.getCameraInfo(srcId) == null) {
              Logger.info("MainTabletPage", "TestStatus not exist!");
              // A missing DvrServiceId extra arrives as -1 and a missing DvrStatus as 0, and both
              // are stored as they are.
              CameraInfo camera = new CameraInfo(this.page.userAccount, 1000);
              camera.setSrcId(srcId);
              camera.setDeviceId(deviceId);
              camera.setDvrServiceId(dvrServiceId);
              camera.setDvrServiceName(dvrServiceName);
              camera.setDvrStatus(dvrStatus);
              camera.setDeviceName(deviceName);
              camera.setFeature(feature);
              ConcurrentHashMap onlineDevices = DeviceManager.onlineDevices;
              // Online state comes from the current p2p online map. Otherwise the camera starts
              // offline and not connected.
              if ((onlineDevices != null) && (onlineDevices.containsKey(camera.getSrcId()))) {
                camera.setOnline(true);
              } else {
                camera.setOnline(false);
                camera.setPeerConnected(false);
              }
              this.page.cameraManager.addCamera(camera);
              CameraCheckClient.checkCamera(camera.getSrcId(), this.page.tokenListener);
              this.page.updatePreviewTask(0, 0);
            }
          }
        }
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.logincompleted")) {
        // Peer login results are ignored while the page is resuming. Code -20 is handled as a
        // changed password and 0 needs nothing. Any other code triggers a new peer login unless
        // the intent asks to ignore it, and -2 first forces a logout. A missing result code reads
        // as -1 and so also relogs.
        if (!this.page.resuming) {
          int resultCode = intent.getIntExtra("com.closeli.cotcloud.aws.resultcode", -1);
          if (resultCode == -20) {
            this.page.handlePasswordChanged();
          } else if (resultCode != 0) {
            if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.ignoreresult", false)) {
              Logger.info("MainTabletPage", "p2p login failed, try to relogin: " + resultCode);
              if (resultCode == -2) {
                DeviceManager.logout(this.page.activity, ServiceHelper.getService());
              }
              DeviceManager.login(this.page.activity, ServiceHelper.getService(), this.page.cloudToken, this.page.userAccount, this.page.userPassword, this.page.unifiedId);
            } else {
              Logger.info("MainTabletPage", "ignore p2p login result: " + resultCode);
            }
          } else {
            doNothing();
          }
        }
      } else if (action.equalsIgnoreCase("init.cameralist.completed")) {
        this.page.gridAdapter.notifyDataSetChanged();
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.close.activities")) {
        // The exit flag is set before finishing the activity.
        this.page.exitRequested = true;
        this.page.activity.finish();
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraStubStatus")) {
        String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
        int stubStatus = intent.getIntExtra("com.closeli.cotcloud.aws.CameraStubStatus", -1);
        // A missing stub status reads as -1 and is ignored, as is an empty srcId. A status of 0 or
        // more is passed to setCameraEnabled.
        if ((!TextUtils.isEmpty(srcId)) && (stubStatus >= 0))
          this.page.setCameraEnabled(srcId, stubStatus);
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraFirmware")) {
        String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
        if (!TextUtils.isEmpty(srcId)) {
          // Finds the first camera whose srcId matches case-insensitively and that both has a
          // firmware update and can update. Only that camera is marked, and the method returns
          // silently when no camera qualifies.
          Iterator iterator = this.page.cameraItems.iterator();
          CameraItem cameraItem;
          do {
            if (!iterator.hasNext())
              return;
            cameraItem = (CameraItem) iterator.next();
          } while ((!cameraItem.cameraInfo.getSrcId().equalsIgnoreCase(srcId)) || (!cameraItem.cameraInfo.hasFirmwareUpdate()) || (!cameraItem.cameraInfo.canUpdate()));
          cameraItem.cameraInfo.markFirmwareUpdated();
        }
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceTimeZone")) {
        String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
        String timezone = intent.getStringExtra("com.closeli.cotcloud.aws.timezone");
        // The camera's time zone is saved to the database only if the camera is known. The global
        // DateTimeConfig time zone is set from the string either way, using the id from
        // TimeZoneUtils for both the TimeZone and its display name.
        if ((src != null) && (timezone != null)) {
          CameraInfo camera = this.page.getCameraInfo(src);
          if (camera != null) {
            camera.setTimeZone(timezone);
            this.page.cameraDatabase.save(camera);
          }
          DateTimeConfig.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneId(timezone)), TimeZoneUtils.getDisplayName(this.page.activity, TimeZoneUtils.getTimeZoneId(timezone)));
        }
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeviceStatusChange")) {
        int deviceStatus = intent.getIntExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", -1);
        // A status of -1 means none was sent. A refresh happens only when the status actually
        // changes, so repeated broadcasts cost nothing.
        if (deviceStatus != -1) {
          String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
          CameraInfo camera = this.page.getCameraInfo(srcId);
          if ((camera != null) && (camera.getDeviceStatus() != deviceStatus)) {
            camera.setDeviceStatus(deviceStatus);
            this.page.requestRefresh();
          }
        }
      } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.ReceivedNotification")) {
        // Muted alerts are dropped entirely, as are notifications with a null or empty title.
        if (!CameraCheckClient.isAlertMuted()) {
          String title = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationTitle");
          String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.NotificationDeviceId");
          if ((title != null) && (!"".equals(title))) {
            // 0 = motion detection, 1 = sound detection; other titles are ignored
            int alertType;
            // The title is compared case-insensitively with both the localized string and the
            // English text. For example, "motion detection" gives type 0 and "Sound detection"
            // gives 1, while any other title returns before an event is stored.
            if ((!title.equalsIgnoreCase(this.page.activity.getString(R.string.motion_detect)))
                    && (!title.equalsIgnoreCase("Motion detection"))) {
              if ((!title.equalsIgnoreCase(this.page.activity.getString(R.string.audio_detect)))
                      && (!title.equalsIgnoreCase("Sound detection"))) {
                return;
              }
              alertType = 1;
            } else {
              alertType = 0;
            }
            // Every matching notification is appended and the list refreshed, even when the device
            // is unknown. The camera's alert flag is set only once, and a refresh is requested
            // only on that first change.
            NotificationEvent notificationEvent = new NotificationEvent(this.page);
            notificationEvent.type = alertType;
            notificationEvent.title = title;
            notificationEvent.deviceId = deviceId;
            this.page.notificationItems.add(notificationEvent);
            this.page.refreshNotifications();
            CameraInfo cameraInfo = this.page.getCameraInfo(deviceId);
            if (cameraInfo != null) {
              if ((alertType == 0) && (!cameraInfo.hasMotionAlert())) {
                cameraInfo.setMotionAlert(true);
                this.page.requestRefresh();
              } else if ((alertType == 1) && (!cameraInfo.hasSoundAlert())) {
                cameraInfo.setSoundAlert(true);
                this.page.requestRefresh();
              }
            }
          }
        }
      } else if ("com.closeli.cotcloud.aws.InvalidToken".equalsIgnoreCase(action)) {
        this.page.handlePasswordChanged();
      } else if ("com.closeli.cotcloud.aws.RefreshCamearList".equalsIgnoreCase(action)) {
        // Re-reads the full list from the CameraManager singleton and merges it into the page
        // before redrawing.
        this.page.mergeCameraList(CameraManager.getInstance().getCameraList());
        this.page.requestRefresh();
      }
    }
  }

  /**
   * Called for a peer login result of 0, where no action is needed.
   */
  private void doNothing() {
  }
}
