/*
 * Reacts to camera events for the player activity. A camera message of type 1816 switches between
 * live preview and a camera-off message, depending on whether the camera is on. A peer disconnect
 * tears down the connection and shows a disconnect message, and a peer connect hides the message
 * and starts preview. The handlers share cameraInfo and the activity's messageText, loadingView
 * and videoLayout.
 */
package com.arcsoft.closeli;

import android.view.View;
import com.arcsoft.closeli.event.EventType;
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$28 extends CameraDataListener {
    final /* synthetic */ PublicCameraPlayerActivity activity;

    PublicCameraPlayerActivity$28(PublicCameraPlayerActivity publicCameraPlayerActivity) {
        this.activity = publicCameraPlayerActivity;
    }

    public void onCameraMessage(EventType id, Object arg) {
        // Only XmppMessage2 payloads of CameraMessage events get through; any other event or
        // payload changes nothing.
        if (id == EventType.CameraMessage && (arg instanceof XmppMessage2)) {
            XmppMessage2 mXmppMessage = (XmppMessage2) arg;
            if (mXmppMessage != null && 1816 == mXmppMessage.getType()) {
                // If the camera is on, preview starts and the video replaces the message. If it is
                // off, live preview stops, the loading and video views are hidden, and
                // camera_list_tips_off is shown.
                if (this.activity.cameraInfo.isTurnedOn()) {
                    PublicCameraPlayerActivity.startPreview(this.activity, this.activity.cameraInfo);
                    this.activity.messageText.setVisibility(View.GONE);
                    this.activity.videoLayout.setVisibility(View.VISIBLE);
                    return;
                }
                this.activity.stopLivePreview();
                this.activity.loadingView.setVisibility(View.GONE);
                this.activity.videoLayout.setVisibility(View.GONE);
                this.activity.messageText.setText(this.activity.getResources().getString(R.string.camera_list_tips_off));
                this.activity.messageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Peer data is ignored by this listener.
     */
    public void onPeerMessage(String data, int peer, Object peers) {
    }

    public void onPeerDisconnected2(String deviceAccoutId) {
        // All three conditions must hold. With no controller, the flow saver on, or no network
        // connection, nothing here runs, and the peer-connected flag is not cleared either.
        if (this.activity.playerController != null && !this.activity.playerController.isFlowSaverOn() && NetworkUtils.isConnected()) {
            this.activity.loadingView.setVisibility(View.GONE);
            if (this.activity.messageText != null) {
                this.activity.messageText.setText(this.activity.getResources().getString(R.string.camera_list_tips_disconnect));
                this.activity.messageText.setVisibility(View.VISIBLE);
            }
            Logger.debug("PublicCameraPlayerActivity", "onPeerDisconnected(");
            // The flag is cleared first, and then the connection is closed, playback stopped and
            // the view reset, in that order.
            this.activity.cameraInfo.setPeerConnected(false);
            this.activity.playerController.closeConnection();
            this.activity.playerController.stopPlayback();
            this.activity.playerController.resetView();
        }
    }

    /**
     * The peer-connected flag is set even in flow-saver mode. startPreview runs only when the saver
     * is off, and otherwise waits for the 10014 message.
     */
    public void onPeerConnected2(String id2) {
        if (this.activity.messageText != null) {
            this.activity.messageText.setVisibility(View.GONE);
            Logger.debug("PublicCameraPlayerActivity", "onPeerConnected() messageText set gone");
        }
        Logger.debug("PublicCameraPlayerActivity", "onPeerConnected()");
        this.activity.cameraInfo.setPeerConnected(true);
        if (this.activity.playerController != null && !this.activity.playerController.isFlowSaverOn()) {
            PublicCameraPlayerActivity.startPreview(this.activity, this.activity.cameraInfo);
        }
    }
}
