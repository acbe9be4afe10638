/*
 * Receives network-state broadcasts and mirrors them into DeviceManager and the preview manager.
 * Losing the network always stops previews, and outside a resume it also marks the network
 * unavailable. Regaining it outside a resume marks the network available, logs in to the cloud if
 * not logged in, and restarts previews. During a resume, a reconnect changes nothing.
 */
package com.arcsoft.ipcameratablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.device.DeviceManager;

class MainTabletPage$36 extends BroadcastReceiver {
  final MainTabletPage page;

  MainTabletPage$36(MainTabletPage page) {
    this.page = page;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!intent.getAction().equalsIgnoreCase("com.closeli.cotcloud.aws.NetworkStateChanged"))
      return;
    // A missing state extra counts as connected.
    boolean connected = intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true);
    if (!connected) {
      if (!this.page.resuming)
        DeviceManager.setNetworkAvailable(false);
      if (this.page.previewManager != null)
        this.page.previewManager.stop();
    } else if (!this.page.resuming) {
      DeviceManager.setNetworkAvailable(true);
      if (!CloudService.isLoggedIn())
        CloudService.login(this.page.activity, this.page.userAccount, this.page.userPassword, this.page.cloudToken, this.page.unifiedId, this.page.loginCallback);
      if (this.page.previewManager != null)
        this.page.previewManager.start();
    }
  }
}
