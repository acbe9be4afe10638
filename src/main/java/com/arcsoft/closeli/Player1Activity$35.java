/*
 * Broadcast receiver that handles network, screen, camera-change and app-update broadcasts while
 * the activity is not finishing. Actions are tested in a fixed nested order, and each branch
 * handles one action. The two network actions are compared case-sensitively, and every later
 * action ignores case. Broadcasts that name a camera by src ID act only when it matches the
 * activity's camera, ignoring case. The branches read and change shared activity state: live mode,
 * autoPlay, isClosing, the talk and reconnect tasks, and the network monitor.
 */
package com.arcsoft.closeli;

import android.view.View;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.DateTimeConfig;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.closeli.cotcloud.aws.R;

import java.util.TimeZone;

class Player1Activity$35 extends BroadcastReceiver {
    final Player1Activity activity;

    Player1Activity$35(Player1Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after finish has been called are ignored, so no branch touches a
        // closing activity.
        if (!this.activity.isFinishing()) {
            String action = intent.getAction();
            if (!action.equals("com.closeli.cotcloud.aws.NetworkStateChanged")) {
                if (!action.equals("com.closeli.cotcloud.aws.NetworkConnectedChanged")) {
                    if (!action.equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
                        if (!action.equalsIgnoreCase("android.intent.action.USER_PRESENT")) {
                            if (!action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeleteCamera")) {
                                if (!action.equalsIgnoreCase("com.closeli.cotcloud.aws.DeviceStatusChange")) {
                                    if (!action.equalsIgnoreCase("com.closeli.cotcloud.aws.close.activities")) {
                                        if (!action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName")) {
                                            if (!action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpdateCameraFirmware")) {
                                                if (!action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceTimeZone")) {
                                                    if (!action.equalsIgnoreCase("com.closeli.cotcloud.aws.ClientAvailable")) {
                                                        // An action that matches none of the tests is
                                                        // dropped without any effect.
                                                        if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.updatefaceimprove")) {
                                                            this.activity.controlPanel.refreshFaceImprove();
                                                        }
                                                    } else {
                                                        // Only a forced update shows the dialog. A missing
                                                        // extra reads as false, so a non-forced update
                                                        // broadcast does nothing here.
                                                        boolean forceUpdate = intent.getBooleanExtra("com.closeli.cotcloud.aws.ForceUpdateApp", false);
                                                        if (forceUpdate) {
                                                            String newVersion = intent.getStringExtra("com.closeli.cotcloud.aws.ClientNewVersion");
                                                            String url = intent.getStringExtra("com.closeli.cotcloud.aws.ClientUrl");
                                                            // urlType is 0 when the extra is absent.
                                                            int urlType = intent.getIntExtra("com.closeli.cotcloud.aws.ClientUrlType", 0);
                                                            CameraCheckClient.showUpdateDialog(this.activity, newVersion, url, urlType, intent.getStringExtra("com.closeli.cotcloud.aws.ClientChecksum"), forceUpdate);
                                                        }
                                                    }
                                                } else {
                                                    String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                                                    String timeZone = intent.getStringExtra("com.closeli.cotcloud.aws.timezone");
                                                    // equalsIgnoreCase returns false for a null
                                                    // argument, so a broadcast without a src extra
                                                    // changes nothing.
                                                    if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(src)) {
                                                        this.activity.cameraInfo.setTimeZone(timeZone);
                                                        this.activity.controlPanel.updateTimeZone();
                                                        // The camera's stored zone ID is mapped by
                                                        // TimeZoneUtils twice, once for the TimeZone object
                                                        // and once for its display name. This global zone is
                                                        // set before refreshTimeline is called.
                                                        DateTimeConfig.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneId(this.activity.cameraInfo.getTimeZoneId())),
                                                                TimeZoneUtils.getDisplayName(this.activity, TimeZoneUtils.getTimeZoneId(this.activity.cameraInfo.getTimeZoneId())));
                                                        this.activity.controlPanel.refreshTimeline();
                                                    }
                                                }
                                            } else {
                                                String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                                                // A firmware update for this camera closes the
                                                // player.
                                                if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(src)) {
                                                    this.activity.finish();
                                                }
                                            }
                                        } else {
                                            String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                                            String deviceName = intent.getStringExtra("com.closeli.cotcloud.aws.devicename");
                                            if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(src)) {
                                                // The name is stored on cameraInfo first, and the
                                                // title is then read back from it.
                                                this.activity.cameraInfo.setDeviceName(deviceName);
                                                this.activity.controlPanel.setTitle(this.activity.cameraInfo.getDeviceName());
                                            }
                                        }
                                    } else {
                                        Logger.error("Player1Activity", "receiver close activity broadcast");
                                        // isClosing is shared with the device-list runnable, so
                                        // only the first of these two close paths calls finish.
                                        if (!this.activity.isClosing) {
                                            this.activity.isClosing = true;
                                            this.activity.finish();
                                        }
                                    }
                                } else {
                                    String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                                    if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(src)) {
                                        // A missing status extra reads as -1, and the broadcast is
                                        // then only logged.
                                        int status = intent.getIntExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", -1);
                                        Logger.info("Player1Activity", String.format("received device status changed, status=[%s]", Integer.valueOf(status)));
                                        if (-1 != status) {
                                            this.activity.cameraInfo.setDeviceStatus(status);
                                            // This branch splits on the same rule as the XMPP
                                            // status runnable. Here, though, the panel calls run
                                            // only when statusText exists, and startLive is not
                                            // gated on player being null.
                                            if (status != 1) {
                                                if (this.activity.isLiveMode) {
                                                    this.activity.stopLive();
                                                    if (this.activity.statusText != null) {
                                                        this.activity.statusText.setVisibility(View.VISIBLE);
                                                        if (AppConfig.productType != ProductType.HongTu) {
                                                            this.activity.statusText.setText(this.activity.getResources().getString(R.string.camera_turned_off));
                                                        } else {
                                                            this.activity.statusText.setBackgroundColor(this.activity.getResources().getColor(R.color.clr_camera_list_bg));
                                                            Player1Activity.showLogoOnText(this.activity, this.activity.statusText, R.drawable.china_mobile_logo_splash);
                                                        }
                                                        this.activity.controlPanel.disableActions();
                                                        this.activity.controlPanel.resetPlayState();
                                                        this.activity.controlPanel.hideProgress();
                                                    }
                                                    if (this.activity.loadingView != null) {
                                                        this.activity.loadingView.setVisibility(View.GONE);
                                                    }
                                                }
                                            } else if ((this.activity.autoPlay) && (this.activity.isLiveMode)) {
                                                Player1Activity.startLive(this.activity, false);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // This is the action the device-list runnable broadcasts when the
                                // camera disappears. A match on this camera finishes the player.
                                String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                                if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(src)) {
                                    this.activity.finish();
                                }
                            }
                        } else {
                            // USER_PRESENT runs after unlock. Talk and reconnect tasks are
                            // cancelled and nulled before playback restarts, so old tasks do not
                            // run against the new session.
                            Logger.info("Player1Activity", "Current action: " + action);
                            // The check is a contains test on the top activity's name, so nothing
                            // happens when another activity is in front.
                            if (AppUtils.getTopActivity(this.activity).contains(Player1Activity.class.getName())) {
                                if (this.activity.talkTask != null) {
                                    this.activity.talkTask.cancel();
                                    this.activity.talkTask = null;
                                }
                                if (this.activity.reconnectTask != null) {
                                    this.activity.reconnectTask.cancel();
                                    this.activity.reconnectTask = null;
                                }
                                // With a network, the monitor is restarted with 20000. Live mode
                                // with autoPlay stops and then starts live, giving a fresh stream.
                                // Every other case resumes play.
                                if (NetworkUtils.isConnected()) {
                                    this.activity.networkMonitor.start(20000);
                                    if ((this.activity.isLiveMode) && (this.activity.autoPlay)) {
                                        this.activity.stopLive();
                                        Player1Activity.startLive(this.activity, false);
                                    } else {
                                        this.activity.resumePlay();
                                    }
                                } else {
                                    this.activity.onNetworkDisconnected();
                                }
                            }
                        }
                    } else {
                        Logger.info("Player1Activity", "Current action: " + action);
                        if (AppUtils.getTopActivity(this.activity).contains(Player1Activity.class.getName())) {
                            // SCREEN_ON alone does not mean the device is unlocked. While the
                            // keyguard still restricts input, the hide-controls task is cancelled,
                            // screenLocked is set, and playback is stopped (live) or paused
                            // (recorded).
                            if (((KeyguardManager) this.activity.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
                                Logger.info("Player1Activity", "Current action keyguard on" + action);
                                DialogBuilder.cancel(this.activity.playerLayout, this.activity.hideControlsTask);
                                // Removing message 10013 keeps a pending flow-saver step from
                                // firing while the screen is locked.
                                this.activity.handler.removeMessages(10013);
                                AppConfig.screenLocked = true;
                                if (this.activity.isLiveMode) {
                                    this.activity.stopLive();
                                } else {
                                    this.activity.pausePlayback();
                                }
                                if (this.activity.talkTask != null) {
                                    this.activity.talkTask.cancel();
                                    this.activity.talkTask = null;
                                }
                                if (this.activity.reconnectTask != null) {
                                    this.activity.reconnectTask.cancel();
                                    this.activity.reconnectTask = null;
                                }
                            } else {
                                // With the keyguard off, the screen-on event is only logged, and
                                // USER_PRESENT does the restart.
                                Logger.info("Player1Activity", "Current action keyguard off" + action);
                            }
                        }
                    }
                } else if (NetworkUtils.isConnected()) {
                    this.activity.onNetworkConnected();
                } else {
                    this.activity.onNetworkDisconnected();
                }
            } else if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true)) {
                this.activity.onNetworkDisconnected();
            } else {
                this.activity.onNetworkConnected();
            }
        }
    }
}
