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

  MainTabletPage$37(MainTabletPage paramMainTabletPage) {
    this.page = paramMainTabletPage;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent) {
    String str1 = paramIntent.getAction();
    if (!TextUtils.isEmpty(str1)) {
      if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName")) {
        // Both the source id and the new name are required; unknown cameras are ignored.
        String str2 = (String) paramIntent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        String str3 = (String) paramIntent.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
        if ((str2 != null) && (str3 != null)) {
          CameraInfo localCameraInfo5 = this.page.getCameraInfo(str2);
          if (localCameraInfo5 != null) {
            localCameraInfo5.setDeviceName(str3);
            this.page.requestRefresh();
          }
        }
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.GetDevicePreview")) {
        // Failed previews are dropped; successful ones are applied on the handler thread.
        if (!paramIntent.getBooleanExtra("com.closeli.cotcloud.aws.OperationResult", false))
          return;
        String str11 = (String) paramIntent.getCharSequenceExtra("com.closeli.cotcloud.aws.path");
        String str12 = (String) paramIntent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        boolean bool3 = paramIntent.getBooleanExtra("com.closeli.cotcloud.aws.thumbnailcache", false);
        this.page.mainHandler.post(new MainTabletPage$37$1(this, str11, str12, bool3));
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.DeleteCamera")) {
        String str8 = (String) paramIntent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        String str9 = paramIntent.getStringExtra("com.closeli.cotcloud.aws.devicename");
        // Stored camera data is deleted before the page removes the camera; the toast only shows
        // while the page is not paused.
        CameraUtils.deleteCameraData(this.page.activity, str8);
        this.page.removeCameraBySrc(str8);
        if (!this.page.paused)
          AppUtils.showToast(this.page.activity, String.format(this.page.getString(R.string.camera_removed_tips), new Object[]{str9}));
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.AddCamera")) {
        boolean bool1 = paramIntent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
        Logger.error("MainTabletPage", "Received broadcast to add new device, result=" + bool1);
        if (bool1) {
          String str5 = (String) paramIntent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
          String str6 = (String) paramIntent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
          String str7 = paramIntent.getStringExtra("com.closeli.cotcloud.aws.did");
          String authKey = paramIntent.getStringExtra("com.closeli.cotcloud.aws.feature");
          int dvrServiceId = paramIntent.getIntExtra("com.closeli.cotcloud.aws.DvrServiceId", -1);
          String dvrServiceName = paramIntent.getStringExtra("com.closeli.cotcloud.aws.DvrServiceName");
          int dvrStatus = paramIntent.getIntExtra("com.closeli.cotcloud.aws.DvrStatus", 0);
          // Only for server types other than 1 are ids without a prefix rewritten.
          if (AppConfig.productType.getLoginMode() != 1) {
            Logger.error("MainTabletPage", "Received broadcast to add new device, srcId=" + str5);
            Logger.error("MainTabletPage", "Received broadcast to add new device, not exist in p2p");
            // give plain ids the prefixed form expected for a srcId
            if ((!TextUtils.isEmpty(str5)) && (!str5.matches("\\w{4}+S_.*")))
              str5 = "xxxxS_" + str5;
            Logger.error("MainTabletPage", "Received broadcast to add new device, srcId changed:" + str5);
          }
          // Ids that still lack the prefix form, and cameras already known, are not added.
          if ((str5 != null) && (str5.matches("\\w{4}+S_.*"))) {
            CameraInfo localCameraInfo3 = this.page.getCameraInfo(str5);
            if (localCameraInfo3 == null) {
              Logger.info("MainTabletPage", "TestStatus not exist!");
              CameraInfo localCameraInfo4 = new CameraInfo(this.page.userAccount, 1000);
              localCameraInfo4.setSrcId(str5);
              localCameraInfo4.setDeviceId(str7);
              localCameraInfo4.setDvrServiceId(dvrServiceId);
              localCameraInfo4.setDvrServiceName(dvrServiceName);
              localCameraInfo4.setDvrStatus(dvrStatus);
              localCameraInfo4.setDeviceName(str6);
              localCameraInfo4.setFeature(authKey);
              ConcurrentHashMap localConcurrentHashMap = DeviceManager.onlineDevices;
              // Online state comes from the current p2p online map. Otherwise the camera starts
              // offline and not connected.
              if ((localConcurrentHashMap != null) && (localConcurrentHashMap.containsKey(localCameraInfo4.getSrcId()))) {
                localCameraInfo4.setOnline(true);
              } else {
                localCameraInfo4.setOnline(false);
                localCameraInfo4.setPeerConnected(false);
              }
              this.page.cameraManager.addCamera(localCameraInfo4);
              CameraCheckClient.checkCamera(localCameraInfo4.getSrcId(), this.page.tokenListener);
              this.page.updatePreviewTask(0, 0);
            }
          }
        }
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.logincompleted")) {
        // Result -20 means the password changed. Any other non-zero result triggers a p2p relogin
        // unless ignoreresult is set, and -2 resets DeviceManager first. 0 needs no action.
        if (!this.page.resuming) {
          int resultCode = paramIntent.getIntExtra("com.closeli.cotcloud.aws.resultcode", -1);
          if (resultCode == -20) {
            this.page.handlePasswordChanged();
          } else if (resultCode != 0) {
            boolean boolean_ = paramIntent.getBooleanExtra("com.closeli.cotcloud.aws.ignoreresult", false);
            if (!boolean_) {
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
      } else if (str1.equalsIgnoreCase("init.cameralist.completed")) {
        this.page.gridAdapter.notifyDataSetChanged();
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.close.activities")) {
        this.page.exitRequested = true;
        this.page.activity.finish();
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraStubStatus")) {
        String str4 = paramIntent.getStringExtra("com.closeli.cotcloud.aws.src");
        int intExtra = paramIntent.getIntExtra("com.closeli.cotcloud.aws.CameraStubStatus", -1);
        // The status defaults to -1, so a missing or negative status is skipped.
        if ((!TextUtils.isEmpty(str4)) && (intExtra >= 0))
          this.page.setCameraEnabled(str4, intExtra);
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraFirmware")) {
        String str3 = paramIntent.getStringExtra("com.closeli.cotcloud.aws.src");
        if (!TextUtils.isEmpty(str3)) {
          // Clears the firmware flag only on the first camera whose id matches and that has an
          // upgradable update; other matches are left alone.
          Iterator localIterator = this.page.cameraItems.iterator();
          CameraItem localCameraItem;
          do {
            if (!localIterator.hasNext())
              return;
            localCameraItem = (CameraItem) localIterator.next();
          } while ((!localCameraItem.cameraInfo.getSrcId().equalsIgnoreCase(str3)) || (!localCameraItem.cameraInfo.hasFirmwareUpdate()) || (!localCameraItem.cameraInfo.canUpdate()));
          localCameraItem.cameraInfo.markFirmwareUpdated();
        }
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceTimeZone")) {
        String src = paramIntent.getStringExtra("com.closeli.cotcloud.aws.src");
        String timezone = paramIntent.getStringExtra("com.closeli.cotcloud.aws.timezone");
        // The time zone is applied to the device setting even when no camera with this id is
        // known. It is saved to the database only for a known camera.
        if ((src != null) && (timezone != null)) {
          CameraInfo localCameraInfo2 = this.page.getCameraInfo(src);
          if (localCameraInfo2 != null) {
            localCameraInfo2.setTimeZone(timezone);
            this.page.cameraDatabase.save(localCameraInfo2);
          }
          DateTimeConfig.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneId(timezone)), TimeZoneUtils.getDisplayName(this.page.activity, TimeZoneUtils.getTimeZoneId(timezone)));
        }
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.DeviceStatusChange")) {
        int deviceStatus = paramIntent.getIntExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", -1);
        // -1 means the extra was missing. A refresh is requested only when the status actually
        // changes.
        if (deviceStatus != -1) {
          String srcId = paramIntent.getStringExtra("com.closeli.cotcloud.aws.src");
          CameraInfo localCameraInfo1 = this.page.getCameraInfo(srcId);
          if ((localCameraInfo1 != null) && (localCameraInfo1.getDeviceStatus() != deviceStatus)) {
            localCameraInfo1.setDeviceStatus(deviceStatus);
            this.page.requestRefresh();
          }
        }
      } else if (str1.equalsIgnoreCase("com.closeli.cotcloud.aws.ReceivedNotification")) {
        if (!CameraCheckClient.isAlertMuted()) {
          String str2 = paramIntent.getStringExtra("com.closeli.cotcloud.aws.NotificationTitle");
          String str3 = paramIntent.getStringExtra("com.closeli.cotcloud.aws.NotificationDeviceId");
          // Titles are matched case-insensitively against the localized string or the English
          // text. Any other title returns without recording an event.
          if ((str2 != null) && (!"".equals(str2))) {
            // 0 = motion detection, 1 = sound detection; other titles are ignored
            int i;
            if ((!str2.equalsIgnoreCase(this.page.activity.getString(R.string.motion_detect)))
                    && (!str2.equalsIgnoreCase("Motion detection"))) {
              if ((!str2.equalsIgnoreCase(this.page.activity.getString(R.string.audio_detect)))
                      && (!str2.equalsIgnoreCase("Sound detection"))) {
                return;
              }
              i = 1;
            } else {
              i = 0;
            }
            // The event is recorded even when no camera matches the device id.
            NotificationEvent localNotificationEvent = new NotificationEvent(this.page);
            localNotificationEvent.type = i;
            localNotificationEvent.title = str2;
            localNotificationEvent.deviceId = str3;
            this.page.notificationItems.add(localNotificationEvent);
            this.page.refreshNotifications();
            CameraInfo cameraInfo = this.page.getCameraInfo(str3);
            if (cameraInfo != null) {
              // Alert flags are set only once, so repeated alerts cause no extra refresh.
              if ((i == 0) && (!cameraInfo.hasMotionAlert())) {
                cameraInfo.setMotionAlert(true);
                this.page.requestRefresh();
              } else if ((i == 1) && (!cameraInfo.hasSoundAlert())) {
                cameraInfo.setSoundAlert(true);
                this.page.requestRefresh();
              }
            }
          }
        }
      } else if ("com.closeli.cotcloud.aws.InvalidToken".equalsIgnoreCase(str1)) {
        this.page.handlePasswordChanged();
      } else if ("com.closeli.cotcloud.aws.RefreshCamearList".equalsIgnoreCase(str1)) {
        this.page.mergeCameraList(CameraManager.getInstance().getCameraList());
        this.page.requestRefresh();
      }
    }
  }

  private void doNothing() {
  }
}
