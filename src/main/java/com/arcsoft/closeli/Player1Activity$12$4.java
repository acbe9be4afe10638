/*
 * Applies a status value from an XMPP message to the open camera, but only when the packet's src
 * ID matches the camera's, ignoring case. Status 1 may restart live play. Any other status, while
 * in live mode, stops the live stream, shows a turned-off notice (or a logo for the HongTu product
 * type), and resets and disables the control panel.
 */
package com.arcsoft.closeli;

import android.view.View;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.closeli.cotcloud.aws.R;

class Player1Activity$12$4 implements Runnable {
    final Player1Activity$12 outer;
    final XmppMessage2 packet;

    Player1Activity$12$4(Player1Activity$12 outer, XmppMessage2 packet) {
        this.outer = outer;
        this.packet = packet;
    }

    @Override
    public void run() {
        if (this.outer.activity.cameraInfo.getSrcId().equalsIgnoreCase(this.packet.getSrcId())) {
            // The value is turned into text and then parsed, so a value of 1 gives status 1. A
            // non-numeric value makes parseInt throw out of run.
            int status = Integer.parseInt(String.valueOf(this.packet.getValue()));
            // The status is stored before the branch, so the camera record is updated even when
            // the player is not in live mode and nothing else changes.
            this.outer.activity.cameraInfo.setDeviceStatus(status);
            if (status != 1) {
                if (this.outer.activity.isLiveMode) {
                    this.outer.activity.stopLive();
                    if (this.outer.activity.statusText != null) {
                        this.outer.activity.statusText.setVisibility(View.VISIBLE);
                        if (AppConfig.productType != ProductType.HongTu) {
                            this.outer.activity.statusText.setText(this.outer.activity.getResources().getString(R.string.camera_turned_off));
                        } else {
                            this.outer.activity.statusText.setBackgroundColor(this.outer.activity.getResources().getColor(R.color.clr_camera_list_bg));
                            Player1Activity.showLogoOnText(this.outer.activity, this.outer.activity.statusText, R.drawable.china_mobile_logo_splash);
                        }
                    }
                    // These panel calls run even when statusText is null, so the controls always
                    // match a stopped stream.
                    this.outer.activity.controlPanel.resetPlayState();
                    this.outer.activity.controlPanel.hideProgress();
                    this.outer.activity.controlPanel.setFlowSaverMode(false);
                    this.outer.activity.controlPanel.disableActions();
                    this.outer.activity.controlPanel.setActionPanelVisible(false);
                    if (this.outer.activity.loadingView != null) {
                        this.outer.activity.loadingView.setVisibility(View.GONE);
                    }
                    if (AppConfig.showLoadingTips && this.outer.activity.overlayPanel.getVisibility() == View.VISIBLE) {
                        this.outer.activity.overlayPanel.setVisibility(View.GONE);
                    }
                }
            } else if ((this.outer.activity.autoPlay) && (this.outer.activity.isLiveMode) && (this.outer.activity.player == null)) {
                Player1Activity.startLive(this.outer.activity, false);
            }
        }
    }
}
