/*
 * Message handler for the tablet page, in which each message code selects one UI or state action.
 * These actions are retrying cloud login, toggling the no-device view, rebuilding or redrawing the
 * camera grid, changing the global status refresh interval, and showing download progress. No
 * message is handled once the page is finishing, so late messages never touch a closing screen.
 * Code 9 also resyncs camera online flags from DeviceManager and may show a deferred update
 * dialog.
 */
package com.arcsoft.ipcameratablet;

import android.view.View;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.device.DeviceManager;
import com.closeli.cotcloud.aws.R;

import java.util.Iterator;

class MainTabletPage$35 extends Handler {
  final MainTabletPage page;

  MainTabletPage$35(MainTabletPage page) {
    this.page = page;
  }

  @Override
  public void handleMessage(Message msg) {
    if (!this.page.isFinishing()) {
      switch (msg.what) {
        // Code 11 logs in to the cloud with the page's stored credentials and callback, but only
        // while not logged in, so repeated messages start no duplicate login.
        case 11:
          if (!CloudService.isLoggedIn())
            CloudService.login(this.page.activity, this.page.userAccount, this.page.userPassword, this.page.cloudToken, this.page.unifiedId, this.page.loginCallback);
          break;
        // Code 7 forces the empty state by showing the no-device view and hiding both viewBefore
        // and viewAfter. Code 8 only hides the no-device view again.
        case 7:
          this.page.findViewById(R.id.no_device_view).setVisibility(View.VISIBLE);
          this.page.viewBefore.setVisibility(View.GONE);
          this.page.viewAfter.setVisibility(View.GONE);
          break;
        case 8:
          this.page.findViewById(R.id.no_device_view).setVisibility(View.GONE);
          break;
        case 9:
          if (!this.page.isFinishing()) {
            resetCameraStatus();
            // The pending startup dialog is shown at most once, because the flag is cleared just
            // before showing it. If CameraCheckClient is busy, the flag stays set for a later code
            // 9 message.
            if ((this.page.hasPendingStartup) && (!CameraCheckClient.isBusy())) {
              this.page.hasPendingStartup = false;
              this.page.showUpdateDialog(null, false);
            }
          }
          break;
        // Code 1 rebuilds the grid, then picks the empty state from the item count. Zero items
        // shows the no-device view and hides the two side views, one or more hides it, and a null
        // list leaves all visibility unchanged.
        case 1:
          this.page.updateGridViews();
          this.page.gridAdapter.notifyDataSetChanged();
          if (this.page.cameraItems != null) {
            if (this.page.cameraItems.size() < 1) {
              this.page.findViewById(R.id.no_device_view).setVisibility(View.VISIBLE);
              this.page.viewBefore.setVisibility(View.GONE);
              this.page.viewAfter.setVisibility(View.GONE);
            } else {
              this.page.findViewById(R.id.no_device_view).setVisibility(View.GONE);
            }
          }
          break;
        case 2:
          this.page.gridAdapter.notifyDataSetChanged();
          break;
        case 10013:
          AppConfig.statusRefreshInterval = 60000;
          break;
        case 10:
          // obj holds the views to update, arg1 the download progress in percent
          Object[] views = (Object[]) msg.obj;
          int progress = msg.arg1;
          // Each non-null entry is updated by its type. For arg1 42, a ProgressBar gets progress
          // 42 and a TextView gets "Downloading...(42%)". An entry that is both types gets both
          // updates.
          if ((views != null) && (views.length > 0)) {
            for (Object view : views) {
              if (view != null) {
                if ((view instanceof ProgressBar))
                  ((ProgressBar) view).setProgress(progress);
                if ((view instanceof TextView))
                  ((TextView) view).setText(String.format("Downloading...(%s)", new Object[]{progress + "%"}));
              }
            }
          }
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
  }

  /**
   * Sets a camera online when DeviceManager now reports it online, but never turns an already
   * online camera offline. It always ends with a refresh request, even when the camera list is
   * null.
   */
  private void resetCameraStatus() {
    Logger.debug("MainTabletPage", "resetCameraStatus");
    if (this.page.cameraItems != null) {
      Iterator iterator = this.page.cameraItems.iterator();
      while (iterator.hasNext()) {
        CameraItem cameraItem = (CameraItem) iterator.next();
        Logger.info("testonline", String.format("srcId=[%s], online=[%s], item=[%s]", new Object[]{cameraItem.cameraInfo.getSrcId(), Boolean.valueOf(DeviceManager.isOnline(cameraItem.cameraInfo.getSrcId())), cameraItem}));
        if (!cameraItem.cameraInfo.isOnline())
          cameraItem.cameraInfo.setOnline(DeviceManager.isOnline(cameraItem.cameraInfo.getSrcId()));
      }
    }
    this.page.requestRefresh();
  }
}
