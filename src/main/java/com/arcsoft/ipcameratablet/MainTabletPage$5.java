package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.upns.UpnsManager;

/**
 * The page's cloud login callback. On success it keeps the new token and user id, registers the
 * tablet for the account's alerts as the login screen does, logs the device manager in when it is
 * offline, and loads the camera list again (MainTabletPage$5$1).
 */
class MainTabletPage$5 implements CloudCallback {
  final MainTabletPage page;

  MainTabletPage$5(MainTabletPage page) {
    this.page = page;
  }

  @Override
  public void onResult(int code, AccountBean account) {
    // 0 means success.
    if (code != 0) {
      Logger.info("MainTabletPage", "cloud login failed: " + code);
      return;
    }
    this.page.unifiedId = CloudService.unifiedId;
    this.page.cloudToken = CloudService.getToken();
    UpnsManager.register(this.page.activity.getApplicationContext(), this.page.unifiedId, null, true,
            this.page.cloudToken);
    if (!DeviceManager.isLoggedIn()) {
      DeviceManager.login(this.page.activity, ServiceHelper.getService(), this.page.cloudToken,
              this.page.userAccount, this.page.userPassword, this.page.unifiedId);
    }
    if (!this.page.isFinishing()) {
      // The raw task casts its parameters to Void[], so an empty Void array is passed.
      new MainTabletPage$5$1(this).execute(new Void[0]);
    }
  }
}
