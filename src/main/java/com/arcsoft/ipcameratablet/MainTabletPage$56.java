/*
 * Handles the XMPP response for the same camera-switch action as the purchase callback. The
 * loading indicator is dismissed first. A result code of 0 hides the switch, sets the camera's
 * device status to 1, updates the home-screen widget for that camera and refreshes the page. Any
 * other code shows an error toast and sets the switch back to unchecked, leaving the camera
 * unchanged.
 */
package com.arcsoft.ipcameratablet;

import android.view.View;
import com.arcsoft.closeli.appwidget.HomeScreenWidget;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

class MainTabletPage$56 implements XmppCallback {
  final MainTabletPage page;
  final SettingsSwitch settingsSwitch;
  final CameraInfo cameraInfo;

  MainTabletPage$56(MainTabletPage page, SettingsSwitch settingsSwitch, CameraInfo cameraInfo) {
    this.page = page;
    this.settingsSwitch = settingsSwitch;
    this.cameraInfo = cameraInfo;
  }

  @Override
  public void onResponse(String srcId, XmppMessage request, XmppResponse response) {
    this.page.dismissLoading();
    if (response.getResultCode() == 0) {
      this.settingsSwitch.setVisibility(View.GONE);
      this.cameraInfo.setDeviceStatus(1);
      HomeScreenWidget.updateForCamera(this.page.activity, this.cameraInfo);
      this.page.requestRefresh();
      return;
    }
    AppUtils.showToast(this.page.activity, R.string.msg_18);
    this.settingsSwitch.setChecked(false, false);
  }
}
