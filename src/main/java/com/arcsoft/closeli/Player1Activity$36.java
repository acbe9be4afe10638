/*
 * Handler that runs the player activity's message codes on its thread, each case doing one
 * playback or UI step. Codes 14 to 23 cover surface attach, disconnect teardown, network-up start,
 * layout, loading tips, the guide, the activity-info dialog, guarded start and resume. Codes 10013
 * and 10014 enter and leave flow-saver mode, and 10016 shows the action panel. Other code posts
 * and removes these codes; for example, the info runnable sends 21 and the screen receiver removes
 * 10013.
 */
package com.arcsoft.closeli;

import android.view.View;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.closeli.widget.GL2JNIView;
import com.closeli.cotcloud.aws.R;

class Player1Activity$36 extends Handler {
    final Player1Activity activity;

    Player1Activity$36(Player1Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 14: {
                if (this.activity.player != null) {
                    // The surface is handed to the player only when it is valid. Otherwise the
                    // failure is only logged, and nothing in this case retries.
                    if (this.activity.surfaceView.getHolder().getSurface().isValid()) {
                        Logger.error("Player1Activity", "Surface isValid");
                        this.activity.player.setSurfaceHolder(this.activity.surfaceView.getHolder());
                        this.activity.player.onSurfaceChanged(this.activity.surfaceView.getHolder(), 0);
                    } else {
                        Logger.error("Player1Activity", "Surface not isValid");
                    }
                }
                break;
            }
            case 15: {
                // In disconnect teardown, the player is released and live stopped before any UI
                // reset. Pending flow-saver and reconnect work are then cancelled so neither acts
                // on the dropped stream.
                this.activity.releasePlayer();
                this.activity.stopLive();
                if (this.activity.statusText != null) {
                    this.activity.statusText.setVisibility(View.VISIBLE);
                    if (AppConfig.productType != ProductType.HongTu) {
                        this.activity.statusText.setText(this.activity.getResources().getString(R.string.camera_list_tips_disconnect));
                    } else {
                        this.activity.statusText.setBackgroundColor(this.activity.getResources().getColor(R.color.clr_camera_list_bg));
                        Player1Activity.showLogoOnText(this.activity, this.activity.statusText, R.drawable.china_mobile_logo_splash);
                    }
                }
                this.activity.handler.removeMessages(10013);
                if (this.activity.reconnectTask != null) {
                    this.activity.reconnectTask.cancel();
                    this.activity.reconnectTask = null;
                }
                if (this.activity.loadingView != null) {
                    this.activity.loadingView.setVisibility(View.GONE);
                }
                this.activity.flowSaverView.setVisibility(View.GONE);
                if (this.activity.controlPanel != null) {
                    this.activity.controlPanel.resetPlayState();
                    this.activity.controlPanel.hideProgress();
                    this.activity.controlPanel.setFlowSaverMode(false);
                    this.activity.controlPanel.setActionPanelVisible(false);
                    this.activity.controlPanel.resetTimeline();
                    this.activity.controlPanel.clearSnapshot();
                }
                break;
            }
            case 16: {
                // The network is marked up first. Live play then starts only with autoPlay on and
                // no existing player, so a running session is not replaced.
                Player1Activity.setNetworkState(this.activity, true);
                if ((this.activity.autoPlay) && (this.activity.player == null)) {
                    Player1Activity.startLive(this.activity, false);
                }
                break;
            }
            case 17: {
                this.activity.updateLayout();
                break;
            }
            case 18: {
                // The loading view is shown only when tips are enabled and playback has not begun
                // by the time the message runs.
                if ((AppConfig.showLoadingTips) && (!this.activity.isPlaying)) {
                    this.activity.loadingView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 19: {
                this.activity.controlPanel.showGuide();
                break;
            }
            case 20: {
                this.activity.controlPanel.hideGuide();
                break;
            }
            case 21: {
                this.activity.showCmccActivityDialog();
                break;
            }
            case 22: {
                try {
                    // This case is skipped while the activity is closing. Any exception from
                    // startLive is printed and swallowed, so the handler keeps running.
                    if (!this.activity.isClosing) {
                        Player1Activity.startLive(this.activity, false);
                    }
                    break;
                } catch(Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            case 23: {
                this.activity.resumePlay();
                break;
            }
            case 10013: {
                // Flow saver: stop or pause the stream while it is playing
                Logger.info("Player1Activity", "StartFlowSaver");
                // Flow saver acts only on a playing stream. Live play is stopped outright, while
                // recorded playback is paused after cruise mode on the GL view is turned off if it
                // is cruising.
                if (this.activity.isPlaying) {
                    this.activity.controlPanel.setFlowSaverMode(true);
                    this.activity.flowSaverView.setVisibility(View.VISIBLE);
                    if (this.activity.player != null) {
                        if (this.activity.isLiveMode) {
                            this.activity.stopLive();
                        } else {
                            if ((this.activity.cruiseEnabled) && (this.activity.controlPanel.isCruising())) {
                                ((GL2JNIView)this.activity.surfaceView).setCruiseMode(false);
                            }
                            this.activity.pausePlayback();
                        }
                        this.activity.loadingView.setVisibility(View.GONE);
                    }
                } else {
                    Logger.info("Player1Activity", "StartFlowSaver not playing");
                }
                // The action panel is hidden whether or not anything was playing.
                if (this.activity.controlPanel != null) {
                    this.activity.controlPanel.setActionPanelVisible(false);
                }
                break;
            }
            case 10014: {
                Logger.info("Player1Activity", "StopFlowSaver");
                this.activity.controlPanel.setFlowSaverMode(false);
                this.activity.flowSaverView.setVisibility(View.GONE);
                // An existing player is resumed. Without one, connect is called with the
                // camera's src ID.
                if (this.activity.player != null) {
                    this.activity.resumePlay();
                } else {
                    Player1Activity.connect(this.activity, this.activity.cameraInfo.getSrcId());
                }
                // The panel is told that flow saver ended only after playback has been resumed or
                // reconnected.
                if (this.activity.controlPanel != null) {
                    this.activity.controlPanel.onFlowSaverStopped();
                }
                break;
            }
            case 10016: {
                // actionPanelShown records that the panel is now visible.
                this.activity.controlPanel.showActionPanel();
                this.activity.actionPanelShown = true;
                break;
            }
            // Codes not listed here are ignored.
            default: {
                break;
            }
        }
    }
}
