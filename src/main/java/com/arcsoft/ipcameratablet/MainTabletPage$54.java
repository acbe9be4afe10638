/*
 * Purchase result callback for a camera setting switch. It always dismisses the loading indicator
 * first. Result 0 hides the switch, sets the camera's device status to 1, updates the home-screen
 * widget for that camera and refreshes the page. Any other result shows an error toast and sets
 * the switch back to unchecked.
 */
package com.arcsoft.ipcameratablet;

import android.view.View;
import com.arcsoft.closeli.appwidget.HomeScreenWidget;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.closeli.cotcloud.aws.R;

class MainTabletPage$54 implements PurchaseCallback {
  final MainTabletPage page;
  final SettingsSwitch settingsSwitch;
  final CameraInfo cameraInfo;

  MainTabletPage$54(MainTabletPage page, SettingsSwitch settingsSwitch, CameraInfo cameraInfo) {
    this.page = page;
    this.settingsSwitch = settingsSwitch;
    this.cameraInfo = cameraInfo;
  }

  @Override
  public void onResult(String srcId, int type, int key, Object value, int result) {
    this.page.dismissLoading();
    if (result == 0) {
      this.settingsSwitch.setVisibility(View.GONE);
      this.cameraInfo.setDeviceStatus(1);
      HomeScreenWidget.updateForCamera(this.page.activity, this.cameraInfo);
      this.page.requestRefresh();
    } else {
      AppUtils.showToast(this.page.activity, R.string.msg_18);
      this.settingsSwitch.setChecked(false, false);
    }
  }
}
