package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.appwidget.HomeScreenWidget;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

/**
 * XMPP reply for one camera's switch. Handled the same way as the purchase callback.
 */
class MainTabletPage$56 implements XmppCallback {
  final MainTabletPage page;
  final SettingsSwitch settingsSwitch;
  final CameraInfo cameraInfo;

  MainTabletPage$56(MainTabletPage paramMainTabletPage, SettingsSwitch paramSettingsSwitch, CameraInfo paramCameraInfo) {
    this.page = paramMainTabletPage;
    this.settingsSwitch = paramSettingsSwitch;
    this.cameraInfo = paramCameraInfo;
  }

  @Override
  public void onResponse(String paramString, XmppMessage paramXmppMessage, XmppResponse paramXmppResponse) {
    this.page.dismissLoading();
    // Result code 0 hides the switch, sets device status 1, and updates the widget and page. Any
    // other code shows an error and unchecks the switch.
    if (paramXmppResponse.getResultCode() == 0) {
      this.settingsSwitch.setVisibility(8);
      this.cameraInfo.setDeviceStatus(1);
      HomeScreenWidget.updateForCamera(this.page.activity, this.cameraInfo);
      this.page.requestRefresh();
      return;
    }
    AppUtils.showToast(this.page.activity, R.string.msg_18);
    this.settingsSwitch.setChecked(false, false);
  }
}
