/*
 * Drives one camera's screen: onCreate resolves the camera from the src extra, registers the
 * broadcast receiver and device listener, then starts live view through connect or recorded
 * footage through RecordingLookup. Each stream is a LivePlayer wrapped around a VideoPlayer, and
 * its prepare, completion, state and error callbacks act only while it is still the player field,
 * so a replaced stream's late callbacks are dropped. Successes and errors converge on
 * onStreamPlaying and onStreamFailed, which set the status views and ControlPanel and, for live
 * view, schedule a retry on the Timer. Timer tasks and worker threads hand their work back to the
 * main thread through the handler; onDestroy clears it, cancels the timer and undoes what onCreate
 * registered.
 */
package com.arcsoft.closeli;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.capture.CaptureResult;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.player.VideoPlayer;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.PromptDialog;
import com.arcsoft.closeli.widget.GL2JNIView;
import com.arcsoft.homelink.core.HomelinkInit;
import com.arcsoft.homelink.database.RecordedVideoDao;
import com.arcsoft.homelink.entity.RecordVideoInfo;
import com.arcsoft.homelink.recording.VideoRecordSync;
import com.closeli.cotcloud.aws.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live view of one of the account's cameras (extra src), or the camera's recorded footage from an
 * event's time on (extra EventStartTime). The title is the camera's name; a camera that is off shows
 * camera_turned_off; on a mobile network the stream waits for the user's go-ahead ($2). The screen
 * follows the camera's renames, time-zone and status changes and closes when the camera is deleted,
 * updated or leaves the account ($35, $12); network loss, a locked screen and the flow saver
 * (messages 10013 / 10014, handled by $36) stop the stream. When it closes because the camera left
 * the account, the result carries the camera's src for the list to drop it.
 */
public class Player1Activity extends BaseActivity {
    static final String TAG = "Player1Activity";
    /** How long a stream may take to play before the screen shows it as disconnected. */
    static final int STREAM_TIMEOUT_MS = 20000;
    /**
     * After a live stream fails, ReconnectTask fires this long later.
     */
    static final int RECONNECT_DELAY_MS = 10000;
    /**
     * A talk still running this long after it started is ended by TalkTimeout.
     */
    static final int TALK_MAX_MS = 60000;
    /**
     * The action panel hides itself this long after being shown by a tap on the video.
     */
    static final int CONTROLS_HIDE_MS = 5000;
    /**
     * Message 18 is sent this long after connect starts, and is removed again once the stream
     * plays or fails.
     */
    static final int LOADING_TIP_DELAY_MS = 500;
    /**
     * On the first playing stream, message 19 is sent at once and message 20 this long after.
     */
    static final int GUIDE_SHOW_MS = 3000;

    /**
     * Set when onCreate finds no camera and in onDestroy; the start methods, reconnect scheduling
     * and NetworkMonitor all check it so nothing starts on a closing screen.
     */
    boolean isClosing;
    /**
     * When false at finish, the result carries the camera's src.
     */
    boolean cameraAvailable = true;
    /**
     * Chosen from eventStartTime in onCreate and switched by startLive and startPlayback; resume,
     * restart and network events use it to pick between live and recorded footage.
     */
    boolean isLiveMode = true;
    /**
     * Turned false when the user stops the stream with the play button; onRestart restarts only
     * when it is true.
     */
    boolean autoPlay = true;
    /**
     * True from onStreamPlaying until a stop, pause, failure or completion; it gates snapshots,
     * the action panel and the NetworkMonitor timeout.
     */
    boolean isPlaying;
    boolean cruiseEnabled;
    boolean actionPanelShown;
    boolean timelineIntroShowing;
    boolean guideShown;
    /**
     * True between onStop and onRestart; RecordingLookup does not start playing while it is set.
     */
    boolean isStopped;
    /**
     * Zero or less means live view; otherwise it is compared with the recordings' start and end
     * times.
     */
    long eventStartTime;

    CameraInfo cameraInfo;
    String cmccActivityInfo;

    TextView statusText;
    View loadingView;
    View overlayPanel;
    View flowSaverView;
    ViewGroup playerLayout;
    SurfaceView surfaceView;
    PopupWindow popupWindow;
    Dialog timelineIntroDialog;

    /**
     * Built with the activity on the main thread, so runnables and messages posted from timer and
     * worker threads run on the main thread.
     */
    final Handler handler = new Player1Activity$36(this);
    final Runnable hideControlsTask = new HideControls();
    /**
     * One background thread for the talk timeout and reconnect tasks; it is cancelled in
     * onDestroy, after which java.util.Timer refuses new tasks.
     */
    final Timer timer = new Timer("Player1Activity");
    TimerTask talkTask;
    TimerTask reconnectTask;
    final NetworkMonitor networkMonitor = new NetworkMonitor();
    /**
     * The current stream, or null; connect and playRecording replace it, and LivePlayer callbacks
     * compare themselves with it.
     */
    LivePlayer player;
    ControlPanel controlPanel;
    TalkSession talkSession;
    final BroadcastReceiver receiver = new Player1Activity$35(this);
    final CameraDataListener cameraListener = new Player1Activity$12(this);
    final Clicks clicks = new Clicks();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player1_activity);

        String src = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        cameraInfo = CameraManager.getInstance().getCamera(src);
        // With no camera the screen closes before anything is registered; onDestroy and onStop
        // skip their cleanup because cameraInfo stays null.
        if (cameraInfo == null) {
            Logger.error(TAG, "no camera " + src);
            isClosing = true;
            finish();
            return;
        }
        eventStartTime = getIntent().getLongExtra("com.closeli.cotcloud.aws.EventStartTime", 0);
        // A missing extra reads as 0, which selects live view.
        isLiveMode = eventStartTime <= 0;
        cruiseEnabled = AppConfig.isFisheye;

        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
        filter.addAction("com.closeli.cotcloud.aws.NetworkConnectedChanged");
        filter.addAction("com.closeli.cotcloud.aws.DeleteCamera");
        filter.addAction("com.closeli.cotcloud.aws.DeviceStatusChange");
        filter.addAction("com.closeli.cotcloud.aws.close.activities");
        filter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
        filter.addAction("com.closeli.cotcloud.aws.UpdateCameraFirmware");
        filter.addAction("com.closeli.cotcloud.aws.SetDeviceTimeZone");
        filter.addAction("com.closeli.cotcloud.aws.ClientAvailable");
        filter.addAction("com.closeli.cotcloud.aws.updatefaceimprove");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Both the receiver and the device listener are removed in onDestroy, under the same
        // cameraInfo check.
        registerReceiver(receiver, filter);
        DeviceManager.addListener(cameraListener);

        if (AppConfig.productType == ProductType.ChinaMobile) {
            // Only for this product type is the operator offer fetched, on its own thread.
            new Thread(new Player1Activity$27(this), "Player1ActivityInfo").start();
        }
        // The intro dialog does not hold back the stream, which starts right after it is shown.
        showTimelineIntro();
        if (isLiveMode) {
            startLive(this, true);
        } else {
            startPlayback(true);
        }
    }

    final void initViews() {
        playerLayout = (ViewGroup) findViewById(R.id.player1_fl_player);
        surfaceView = (SurfaceView) findViewById(R.id.player1_sv_video);
        // The GL view is inserted at the old view's index so the children above it still draw on
        // top; it must be in place before the surface callback is added below.
        if (cruiseEnabled) {
            // Fisheye cameras are drawn by the GL view, which can cruise over the picture.
            int index = playerLayout.indexOfChild(surfaceView);
            playerLayout.removeView(surfaceView);
            surfaceView = new GL2JNIView(this);
            playerLayout.addView(surfaceView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        statusText = (TextView) findViewById(R.id.player1_tv_status);
        loadingView = findViewById(R.id.player1_pb_loading);
        overlayPanel = findViewById(R.id.player1_tv_overlay);
        flowSaverView = findViewById(R.id.player1_tv_flowsaver);
        controlPanel = new ControlPanel();
        // ControlPanel looks up its views when built, so it needs setContentView and cameraInfo
        // first.
        controlPanel.setTitle(cameraInfo.getDeviceName());
        controlPanel.updateTimeZone();

        findViewById(R.id.player1_tv_back).setOnClickListener(clicks);
        findViewById(R.id.player1_tv_more).setOnClickListener(clicks);
        flowSaverView.setOnClickListener(clicks);
        playerLayout.setOnClickListener(clicks);
        updateLayout();
    }

    // ---- the static forms the $ classes call ----

    /** Shows the product logo on the status text instead of words. */
    static void showLogoOnText(Player1Activity activity, TextView textView, int drawableId) {
        // The drawable is placed above the now-empty text at its own bounds, so only the logo
        // shows.
        textView.setText("");
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    /** Opens the live stream of a camera, without the checks of a start. */
    static void connect(Player1Activity activity, String srcId) {
        activity.connect(srcId);
    }

    /** Starts live view; with checkNetwork a mobile network first asks the user. */
    static void startLive(Player1Activity activity, boolean checkNetwork) {
        activity.startLive(checkNetwork);
    }

    /** Shows whether the phone has a network: a lost one is told on the status text. */
    static void setNetworkState(Player1Activity activity, boolean connected) {
        activity.setNetworkState(connected);
    }

    // ---- live view ----

    final void startLive(boolean checkNetwork) {
        // A closing screen never opens a stream.
        if (isClosing || isFinishing()) {
            return;
        }
        // The mode is set before the checks so that continueOnMobileNetwork and onRestart later
        // resume live view.
        isLiveMode = true;
        // A camera that is off gets the status text only and no connect.
        if (!cameraInfo.isTurnedOn()) {
            showCameraOff();
            return;
        }
        // checkNetwork is false when the user has already accepted the mobile network or on a
        // restart, so the prompt is skipped.
        if (checkNetwork && needsMobileWarning()) {
            showMobileNetworkWarning();
            return;
        }
        connect(cameraInfo.getSrcId());
    }

    final void connect(String srcId) {
        // The old stream is released and a pending retry cancelled first, so neither can open a
        // second stream next to the new one.
        releasePlayer();
        cancelReconnect();
        statusText.setVisibility(View.GONE);
        flowSaverView.setVisibility(View.GONE);
        if (AppConfig.showLoadingTips) {
            overlayPanel.setVisibility(View.VISIBLE);
        }
        // Removing before sending keeps a single message 18 pending, delayed 500 ms from this
        // connect.
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, LOADING_TIP_DELAY_MS);
        controlPanel.showProgress();
        // The field is set before open, so the new stream's callbacks pass their player == this
        // check; message 14 is also what SurfaceCallback sends.
        player = new LivePlayer();
        handler.sendEmptyMessage(14);
        player.videoPlayer.open(srcId);
        // If isPlaying is still false after 20 s, NetworkMonitor sends message 15.
        networkMonitor.start(STREAM_TIMEOUT_MS);
    }

    /** The stream (live or recorded) plays. */
    final void onStreamPlaying() {
        isPlaying = true;
        // Stopping the monitor keeps its timeout from firing on a stream that already plays.
        networkMonitor.stop();
        handler.removeMessages(18);
        loadingView.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        controlPanel.hideProgress();
        controlPanel.setPlaying(true);
        controlPanel.refreshTimeline();
        // With a flow saver delay, message 10013 is rescheduled each time play starts, e.g. a
        // delay of 300000 sends it 300000 ms after the latest start.
        if (AppConfig.flowSaverDelay > 0) {
            handler.removeMessages(10013);
            handler.sendEmptyMessageDelayed(10013, AppConfig.flowSaverDelay);
        }
        // The guide is shown once per activity instance, not on every reconnect.
        if (!guideShown) {
            guideShown = true;
            handler.sendEmptyMessage(19);
            handler.sendEmptyMessageDelayed(20, GUIDE_SHOW_MS);
        }
    }

    /** The stream could not be opened or was lost: shown as disconnected, retried later. */
    final void onStreamFailed(int error) {
        Logger.warn(TAG, "stream failed: " + error);
        // Releasing first makes later callbacks of this stream fail their player == this check.
        releasePlayer();
        isPlaying = false;
        networkMonitor.stop();
        handler.removeMessages(18);
        loadingView.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);
        controlPanel.resetPlayState();
        controlPanel.hideProgress();
        statusText.setText(R.string.camera_list_tips_disconnect);
        statusText.setVisibility(View.VISIBLE);
        // Only live view retries, and only while connected and not closing; cancelling first keeps
        // one pending task, e.g. a failure at time t sends message 22 at t + 10000 ms.
        if (NetworkUtils.isConnected() && isLiveMode && !isClosing) {
            cancelReconnect();
            reconnectTask = new ReconnectTask();
            timer.schedule(reconnectTask, RECONNECT_DELAY_MS);
        }
    }

    /**
     * Every step also works when there is no player; controlPanel is null until initViews runs.
     */
    public void stopLive() {
        handler.removeMessages(18);
        handler.removeMessages(10013);
        networkMonitor.stop();
        stopTalk();
        releasePlayer();
        isPlaying = false;
        if (controlPanel != null) {
            controlPanel.resetPlayState();
        }
    }

    /**
     * Calling it again does nothing once player is null.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The player is kept, so resumePlay can continue the same stream with start.
     */
    public void pausePlayback() {
        handler.removeMessages(10013);
        stopTalk();
        if (player != null) {
            player.videoPlayer.pause();
        }
        isPlaying = false;
        controlPanel.resetPlayState();
    }

    public void resumePlay() {
        // With no player a fresh start is made without the network prompt.
        if (player == null) {
            if (isLiveMode) {
                startLive(false);
            } else {
                startPlayback(false);
            }
            return;
        }
        player.videoPlayer.start();
        // If start plays at once, the screen is updated now rather than waiting for a callback.
        if (player.videoPlayer.isPlaying()) {
            onStreamPlaying();
        }
    }

    final void cancelReconnect() {
        if (reconnectTask != null) {
            // Cancelling stops a task that has not run; one that already ran has sent message 22.
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    // ---- recorded footage from an event on ----

    final void startPlayback(boolean checkNetwork) {
        if (isClosing || isFinishing()) {
            return;
        }
        // Set before the prompt so continueOnMobileNetwork picks recorded footage.
        isLiveMode = false;
        if (checkNetwork && needsMobileWarning()) {
            showMobileNetworkWarning();
            return;
        }
        releasePlayer();
        statusText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        controlPanel.showProgress();
        // The database query and any index sync run on a worker thread; RecordingLookup brings the
        // result back to the main thread.
        new Thread(new RecordingLookup(), "Player1Recording").start();
    }

    /** The recording that holds eventStartTime (or the first one after it), or null. */
    final RecordVideoInfo findRecording() {
        RecordVideoInfo after = null;
        Cursor cursor = HomelinkInit.queryRecords(this, cameraInfo.getSrcId());
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                RecordVideoInfo info = RecordedVideoDao.fromCursor(cursor);
                // Photos are skipped; only video recordings are matched.
                if (info.getType() == RecordVideoInfo.TYPE_PHOTO) {
                    continue;
                }
                // The range is half-open: with start 1000 and end 2000, an event at 2000 is not in
                // it.
                if (info.getStartTime() <= eventStartTime && eventStartTime < info.getEndTime()) {
                    return info;
                }
                if (info.getStartTime() > eventStartTime) {
                    // newest first: the last one seen after the time is the closest
                    after = info;
                }
            }
        } finally {
            // The cursor is closed on the early return as well.
            cursor.close();
        }
        // Null when no recording holds the time and none starts after it.
        return after;
    }

    final void playRecording(RecordVideoInfo record) {
        // A result that arrives after the screen closed or switched to live view is dropped.
        if (isClosing || isFinishing() || isLiveMode) {
            return;
        }
        // No recording: the progress is hidden and the status text tells the user instead of
        // starting a stream.
        if (record == null) {
            loadingView.setVisibility(View.GONE);
            controlPanel.hideProgress();
            statusText.setText(R.string.player_no_recording);
            statusText.setVisibility(View.VISIBLE);
            return;
        }
        releasePlayer();
        player = new LivePlayer();
        // The seek offset is the event's distance into the clip, e.g. event 10500 and start 10000
        // give 500; a clip that starts after the event gives a negative value clamped to 0, so it
        // plays from its beginning.
        player.seekOnPrepared = (int) Math.max(0, eventStartTime - record.getStartTime());
        player.recordStart = record.getStartTime();
        handler.sendEmptyMessage(14);
        player.videoPlayer.play(RecordedVideoDao.getPlayUrl(CloudService.getToken(), record, true));
    }

    // ---- checks ----

    final boolean needsMobileWarning() {
        // True only on a connected network that is not Wi-Fi and while the stored "don't warn
        // again" flag is false.
        return NetworkUtils.isConnected() && !NetworkUtils.isWifiConnected(this)
                && !PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
                        .getBoolean("com.closeli.cotcloud.aws.warnninguse3gnetwork", false);
    }

    final void showMobileNetworkWarning() {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.player_dont_warn_again);
        // OK hands the checkbox to $2; Cancel starts nothing, so the stream stays off.
        DialogBuilder.newBuilder(this)
                .setMessage(R.string.player_mobile_network_warning)
                .setView(checkBox)
                .setPositiveButton(R.string.btn_ok, new Player1Activity$2(this, checkBox))
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    /** The user accepted the mobile network: the stream starts. */
    public void continueOnMobileNetwork() {
        // Passes false so the prompt is not shown a second time.
        if (isLiveMode) {
            startLive(false);
        } else {
            startPlayback(false);
        }
    }

    final void showCameraOff() {
        statusText.setText(R.string.camera_turned_off);
        statusText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);
        controlPanel.resetPlayState();
        controlPanel.hideProgress();
        // With the camera off the actions are disabled and their panel hidden.
        controlPanel.disableActions();
    }

    public void onNetworkConnected() {
        Logger.info(TAG, "network connected");
        // Live view and recorded footage are resumed through different messages, 16 and 23.
        handler.sendEmptyMessage(isLiveMode ? 16 : 23);
    }

    public void onNetworkDisconnected() {
        Logger.info(TAG, "network lost");
        // The timeout and any pending retry are stopped so neither fires while offline.
        networkMonitor.stop();
        cancelReconnect();
        // Live view drops its stream, while recorded footage is only paused and keeps its player.
        if (isLiveMode) {
            stopLive();
        } else {
            pausePlayback();
        }
        loadingView.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);
        setNetworkState(false);
    }

    final void setNetworkState(boolean connected) {
        if (connected) {
            // When the camera is off, its camera_turned_off text stays in place.
            if (cameraInfo.isTurnedOn()) {
                statusText.setVisibility(View.GONE);
            }
        } else {
            statusText.setText(R.string.lost_connection);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    // ---- screen ----

    /** The video area is 16:9 across the screen in portrait and fills the screen in landscape. */
    public void updateLayout() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
        // Portrait height is width times 9 / 16 in integer pixels, e.g. 1080 wide gives 607.
        params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        playerLayout.setLayoutParams(params);
        // Landscape hides the title bar and controls so the video can fill the screen.
        findViewById(R.id.player1_rl_titlebar).setVisibility(landscape ? View.GONE : View.VISIBLE);
        findViewById(R.id.player1_ll_controls).setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The work for the new orientation is done through message 17 on the handler.
        handler.sendEmptyMessage(17);
    }

    final void showTimelineIntro() {
        PreferenceStore prefs = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        // The flag defaults to true, so the intro shows until it is stored as false.
        if (!prefs.getBoolean("com.closeli.cotcloud.aws.SupportTimelineIntroduce", true)) {
            return;
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 32 at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setText(R.string.player_timeline_intro);
        content.addView(text);
        Button button = new Button(this);
        button.setText(R.string.btn_ok);
        button.setOnClickListener(new Player1Activity$30(this, prefs));
        content.addView(button);
        timelineIntroDialog = new Dialog(this);
        timelineIntroDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timelineIntroDialog.setContentView(content);
        // Not cancelable, so only its button ($30, given the store) closes it.
        timelineIntroDialog.setCancelable(false);
        timelineIntroDialog.show();
        timelineIntroShowing = true;
    }

    /** The operator's plan offer for this camera (cmccActivityInfo, fetched by $27). */
    public void showCmccActivityDialog() {
        if (isFinishing() || cmccActivityInfo == null || cmccActivityInfo.length() == 0) {
            return;
        }
        // The click listeners are built before the dialog exists, so they share this one-slot
        // array and read the dialog from it at click time.
        PromptDialog[] holder = new PromptDialog[1];
        OfferClick buy = new OfferClick(holder, true);
        OfferClick later = new OfferClick(holder, false);
        holder[0] = new PromptDialog(this, cmccActivityInfo, getString(R.string.dvr_subscribe), buy,
                getString(R.string.btn_cancel), later);
        holder[0].show();
    }

    final void showMorePopup(View anchor) {
        // A second tap on "more" only dismisses the open popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        View content = LayoutInflater.from(this).inflate(R.layout.player1_more_popup, null);
        content.findViewById(R.id.player1_more_tv_alerts).setOnClickListener(new Player1Activity$24(this));
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchor);
    }

    final void toggleActionPanel() {
        // Any pending auto-hide is removed first so the 5 s count starts over.
        DialogBuilder.cancel(playerLayout, hideControlsTask);
        if (actionPanelShown) {
            controlPanel.setActionPanelVisible(false);
            actionPanelShown = false;
        } else if (isPlaying) {
            handler.sendEmptyMessage(10016);
            playerLayout.postDelayed(hideControlsTask, CONTROLS_HIDE_MS);
        }
    }

    /** The user's play button: a stream the user stopped is not restarted by itself. */
    final void togglePlay() {
        handler.removeMessages(10013);
        // Records the user's choice: a stop sets it false, a start sets it true, which onRestart
        // respects.
        autoPlay = !isPlaying;
        if (isPlaying) {
            if (isLiveMode) {
                stopLive();
            } else {
                pausePlayback();
            }
        } else if (flowSaverView.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(10014);
        } else {
            resumePlay();
        }
    }

    final void takeSnapshot() {
        // A snapshot is only taken while a stream plays.
        if (!isPlaying) {
            return;
        }
        Bitmap frame = SnapshotWriter.grab(playerLayout);
        CaptureResult result = SnapshotWriter.save(this, frame, cameraInfo.getSrcId());
        // Saved frames show in the panel with their path in a toast; missing storage and other
        // failures get their own toasts.
        if (result.result == CaptureResult.RESULT_SAVED) {
            controlPanel.showSnapshot(frame);
            AppUtils.showToast(this, String.format(getString(R.string.capture_saved), result.filePath));
        } else if (result.result == CaptureResult.RESULT_NO_STORAGE) {
            AppUtils.showToast(this, R.string.no_sdcard_img);
        } else {
            AppUtils.showToast(this, R.string.msg_18);
        }
    }

    final void toggleTalk() {
        // A second press on the talk button ends the talk.
        if (talkSession != null) {
            stopTalk();
            return;
        }
        // With no stream the session gets a null video player.
        talkSession = new TalkSession(this, player == null ? null : player.videoPlayer, new TalkListener());
        talkSession.start();
        controlPanel.setTalking(true);
        talkTask = new TalkTimeout();
        // TalkTimeout ends the talk after 60 s unless stopTalk cancels it first.
        timer.schedule(talkTask, TALK_MAX_MS);
    }

    final void stopTalk() {
        // Safe to call with no talk running; controlPanel may still be null during early teardown.
        if (talkTask != null) {
            talkTask.cancel();
            talkTask = null;
        }
        if (talkSession != null) {
            talkSession.stop();
            talkSession = null;
        }
        if (controlPanel != null) {
            controlPanel.setTalking(false);
        }
    }

    final void openRecordings() {
        Intent intent = new Intent(this, RecordedVideosWithModeActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
        // The camera's src is sent both as src and as macid.
        intent.putExtra("com.closeli.cotcloud.aws.macid", cameraInfo.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.did", cameraInfo.getDeviceId());
        intent.putExtra("com.closeli.cotcloud.aws.devicename", cameraInfo.getDeviceName());
        intent.putExtra("com.closeli.cotcloud.aws.iscloud", true);
        intent.putExtra("com.closeli.cotcloud.aws.fromplayer", true);
        intent.putExtra("com.closeli.cotcloud.aws.timestamp", System.currentTimeMillis());
        startActivity(intent);
    }

    // ---- lifecycle ----

    @Override
    protected void onRestart() {
        super.onRestart();
        isStopped = false;
        // Restarts only when the screen is not closing, the user had not stopped the stream, no
        // player exists and the network is up, without the mobile prompt.
        if (!isClosing && autoPlay && player == null && NetworkUtils.isConnected()) {
            if (isLiveMode) {
                startLive(false);
            } else {
                startPlayback(false);
            }
        }
    }

    @Override
    protected void onStop() {
        isStopped = true;
        // A finishing screen leaves cleanup to onDestroy.
        if (!isFinishing() && cameraInfo != null) {
            // Nothing plays behind other screens.
            if (isLiveMode) {
                stopLive();
            } else {
                // Recorded footage is released rather than paused, so player is null and onRestart
                // starts it anew through startPlayback.
                stopTalk();
                releasePlayer();
                isPlaying = false;
            }
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // The result carries the src only when the camera left the account; cameraInfo is null
        // when onCreate finished early.
        if (!cameraAvailable && cameraInfo != null) {
            Intent data = new Intent();
            data.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isClosing = true;
        // Clears every pending message and runnable, including NetworkMonitor and
        // RecordingLookup's post-back, so none touches the destroyed views.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
        // Matches the early return in onCreate, where nothing was registered.
        if (cameraInfo != null) {
            networkMonitor.stop();
            stopTalk();
            releasePlayer();
            unregisterReceiver(receiver);
            DeviceManager.removeListener(cameraListener);
            DialogBuilder.cancel(playerLayout, hideControlsTask);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timelineIntroDialog != null && timelineIntroDialog.isShowing()) {
            timelineIntroDialog.dismiss();
        }
        super.onDestroy();
    }

    // ---- parts ----

    /** The stream of the screen: a camera's live stream, or a recorded clip from a position on. */
    class LivePlayer implements DetailsTaskFragment, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        final VideoPlayer videoPlayer = new VideoPlayer();
        /**
         * Position in the clip to seek to once prepared; 0 for live view.
         */
        int seekOnPrepared;
        /**
         * 0 for live view, which makes getShownTime use the clock.
         */
        long recordStart;

        LivePlayer() {
            // Listens both to VideoPlayer's session callbacks and to MediaPlayer's prepare,
            // completion and error callbacks.
            videoPlayer.setListener(this);
            videoPlayer.setMediaListeners(this, this, this, null);
        }

        public void setSurfaceHolder(SurfaceHolder holder) {
            videoPlayer.setDisplay(holder);
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format) {
            videoPlayer.setDisplay(holder);
            videoPlayer.refreshDisplay();
        }

        /** The time the picture shows: now for live, the clip's time for a recording. */
        long getShownTime() {
            // e.g. recordStart 10000 and position 500 show time 10500.
            return recordStart > 0 ? recordStart + videoPlayer.getCurrentPosition() : System.currentTimeMillis();
        }

        void release() {
            // The session listener is cleared before release so callbacks raised during teardown
            // do not reach this object.
            videoPlayer.setListener(null);
            videoPlayer.release();
        }

        @Override
        public void onOpened(PlaybackSession session) {
            Logger.info(TAG, "stream opened: " + session.getPath());
        }

        @Override
        public void onPrepared(PlaybackSession session) {
            if (player == this) {
                videoPlayer.start();
            }
        }

        @Override
        public void onCompleted(PlaybackSession session) {
            if (player == this) {
                // A finished session sends message 15, the same one NetworkMonitor sends on
                // timeout.
                handler.sendEmptyMessage(15);
            }
        }

        @Override
        public void onStateChanged(PlaybackSession session, int action) {
            if (player == this && action == PlaybackSession.STATE_PLAYING) {
                onStreamPlaying();
            }
        }

        @Override
        public void onError(PlaybackSession session, int what, int error) {
            if (player == this) {
                onStreamFailed(error);
            }
        }

        @Override
        public void onBufferingChanged(PlaybackSession session, boolean video) {
            // Unlike the play callbacks, the buffering ones act without the player == this check.
            loadingView.setVisibility(video ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFirstFrame(PlaybackSession session, boolean video) {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingProgress(int percentage) {
            controlPanel.refreshTimeline();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (player != this) {
                return;
            }
            // Seeking before start makes the clip begin at the event.
            if (seekOnPrepared > 0) {
                videoPlayer.seekTo(seekOnPrepared);
            }
            videoPlayer.start();
            onStreamPlaying();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (player == this) {
                isPlaying = false;
                controlPanel.resetPlayState();
                controlPanel.refreshTimeline();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (player == this) {
                onStreamFailed(what);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }
    }

    /** The title, play button, timeline, action panel and tips around the video. */
    class ControlPanel {
        /**
         * The views are looked up when the panel is built, so it must be created after
         * setContentView.
         */
        final TextView titleText = (TextView) findViewById(R.id.player1_tv_title);
        final TextView playButton = (TextView) findViewById(R.id.player1_tv_play);
        final View progress = findViewById(R.id.player1_pb_progress);
        final TextView timeText = (TextView) findViewById(R.id.player1_tv_time);
        final View actionPanel = findViewById(R.id.player1_ll_actions);
        final View guideView = findViewById(R.id.player1_tv_guide);
        final ImageView snapshotView = (ImageView) findViewById(R.id.player1_iv_snapshot);
        final TextView talkButton = (TextView) findViewById(R.id.player1_tv_talk);
        /**
         * Snapshot, talk and recordings, enabled only while a stream plays.
         */
        final View[] actions = { findViewById(R.id.player1_tv_snapshot), talkButton,
                findViewById(R.id.player1_tv_recordings) };
        final DateFormat timeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        boolean flowSaverMode;

        ControlPanel() {
            playButton.setOnClickListener(clicks);
            for (View action : actions) {
                action.setOnClickListener(clicks);
            }
        }

        void setTitle(String title) {
            titleText.setText(title);
        }

        void setPlaying(boolean playing) {
            // Live view offers stop and recorded footage offers pause.
            playButton.setText(playing ? (isLiveMode ? R.string.player_stop : R.string.player_pause) : R.string.player_play);
            for (View action : actions) {
                action.setEnabled(playing);
            }
        }

        void resetPlayState() {
            setPlaying(false);
        }

        void showProgress() {
            progress.setVisibility(View.VISIBLE);
        }

        void hideProgress() {
            progress.setVisibility(View.GONE);
        }

        void setFlowSaverMode(boolean on) {
            flowSaverMode = on;
            playButton.setText(on ? R.string.player_resume : R.string.player_play);
        }

        void onFlowSaverStopped() {
            flowSaverMode = false;
            refreshTimeline();
        }

        void disableActions() {
            for (View action : actions) {
                action.setEnabled(false);
            }
            actionPanel.setVisibility(View.GONE);
        }

        void setActionPanelVisible(boolean visible) {
            actionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void showActionPanel() {
            actionPanel.setVisibility(View.VISIBLE);
            for (View action : actions) {
                // Shown actions are enabled only while a stream plays.
                action.setEnabled(isPlaying);
            }
        }

        /** Reads the camera again after its face settings changed. */
        void refreshFaceImprove() {
            // The manager's current copy replaces cameraInfo; if the camera is gone, the old copy
            // and title stay.
            CameraInfo latest = CameraManager.getInstance().getCamera(cameraInfo.getSrcId());
            if (latest != null) {
                cameraInfo = latest;
                setTitle(cameraInfo.getDeviceName());
            }
        }

        void updateTimeZone() {
            // The time line is shown in the camera's time zone, not the phone's.
            timeFormat.setTimeZone(cameraInfo.getTimeZone(Player1Activity.this));
            refreshTimeline();
        }

        /** The time the picture shows, in the camera's time zone. */
        void refreshTimeline() {
            // With no player, live view shows the clock and recorded footage shows the event time.
            long time = player != null ? player.getShownTime() : (isLiveMode ? System.currentTimeMillis() : eventStartTime);
            String text = timeFormat.format(new Date(time));
            timeText.setText(isLiveMode ? getString(R.string.player_live_at, text) : text);
        }

        void resetTimeline() {
            timeText.setText("");
        }

        void showSnapshot(Bitmap frame) {
            snapshotView.setImageBitmap(frame);
            snapshotView.setVisibility(View.VISIBLE);
        }

        void clearSnapshot() {
            snapshotView.setImageDrawable(null);
            snapshotView.setVisibility(View.GONE);
        }

        void showGuide() {
            guideView.setVisibility(View.VISIBLE);
        }

        void hideGuide() {
            guideView.setVisibility(View.GONE);
        }

        boolean isCruising() {
            // Only the GL view used for fisheye cameras can cruise.
            return surfaceView instanceof GL2JNIView && ((GL2JNIView) surfaceView).isCruiseMode();
        }

        void setTalking(boolean talking) {
            talkButton.setText(talking ? R.string.player_talk_stop : R.string.player_talk);
        }
    }

    /** Watches that a started stream comes to play; if it does not in time, the screen shows it as disconnected. */
    class NetworkMonitor implements Runnable {
        void start(int timeoutMs) {
            // Removing first keeps one pending check, so each start resets the full timeout.
            handler.removeCallbacks(this);
            handler.postDelayed(this, timeoutMs);
        }

        void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Checked at run time, since play or closing may have come after the check was
            // scheduled.
            if (!isPlaying && !isClosing) {
                Logger.warn(TAG, "stream did not start in time");
                handler.sendEmptyMessage(15);
            }
        }
    }

    /** Finds the event's recording off the main thread (syncing the index when it lacks it), then plays it. */
    class RecordingLookup implements Runnable {
        private RecordVideoInfo found;
        private boolean looked;

        @Override
        public void run() {
            // Runs twice: first on the worker thread to search, then again on the main thread
            // through handler.post, with looked choosing the stage.
            if (looked) {
                // While stopped the result is dropped; onRestart starts a new lookup because
                // player is still null.
                if (!isStopped) {
                    playRecording(found);
                }
                return;
            }
            found = findRecording();
            if (found == null) {
                VideoRecordSync sync = new VideoRecordSync(Player1Activity.this, cameraInfo.getSrcId());
                // The sync runs only when claim succeeds; the index is searched again either way.
                if (sync.claim()) {
                    sync.run();
                }
                found = findRecording();
            }
            looked = true;
            handler.post(this);
        }
    }

    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            handler.sendEmptyMessage(14);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            handler.sendEmptyMessage(14);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The display is detached so the player does not draw on a destroyed surface.
            if (player != null) {
                player.setSurfaceHolder(null);
            }
        }
    }

    class HideControls implements Runnable {
        @Override
        public void run() {
            // The shown flag is cleared with the panel so the next tap shows it again.
            controlPanel.setActionPanelVisible(false);
            actionPanelShown = false;
        }
    }

    /** Retries the live stream (message 22). */
    class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(22);
        }
    }

    /** Ends a talk that went on too long. */
    class TalkTimeout extends TimerTask {
        private boolean onMainThread;

        @Override
        public void run() {
            // The first run, on the timer thread, only reposts this task to the main thread, where
            // the second run ends the talk.
            if (!onMainThread) {
                onMainThread = true;
                handler.post(this);
                return;
            }
            stopTalk();
        }
    }

    class TalkListener implements TalkSession.Listener {
        @Override
        public void onTalkRetry() {
            handler.post(new TalkTip(R.string.audio_talk_try_again));
        }

        @Override
        public void onTalkError() {
            handler.post(new TalkTip(R.string.audio_talk_error));
        }

        @Override
        public void onLevel(int level) {
        }
    }

    class TalkTip implements Runnable {
        final int textId;

        TalkTip(int textId) {
            this.textId = textId;
        }

        @Override
        public void run() {
            // The talk is stopped on the main thread before the tip is shown.
            stopTalk();
            AppUtils.showToast(Player1Activity.this, textId);
        }
    }

    /** The buttons of the operator's offer: buy opens the plan screen ($28), later stops the offers ($29). */
    class OfferClick implements View.OnClickListener {
        final PromptDialog[] dialog;
        final boolean buy;

        OfferClick(PromptDialog[] dialog, boolean buy) {
            this.dialog = dialog;
            this.buy = buy;
        }

        @Override
        public void onClick(View v) {
            // The dialog is read from the holder at click time, after showCmccActivityDialog has
            // filled it.
            if (buy) {
                new Player1Activity$28(Player1Activity.this, cmccActivityInfo, dialog[0]).onClick(v);
            } else {
                new Player1Activity$29(Player1Activity.this, dialog[0]).onClick(v);
            }
        }
    }

    class Clicks implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.player1_tv_back) {
                finish();
            } else if (id == R.id.player1_tv_more) {
                showMorePopup(v);
            } else if (id == R.id.player1_tv_play) {
                togglePlay();
            } else if (id == R.id.player1_tv_flowsaver) {
                // Tapping the flow saver view does the same as the play button while that view is
                // shown.
                handler.sendEmptyMessage(10014);
            } else if (id == R.id.player1_fl_player) {
                toggleActionPanel();
            } else if (id == R.id.player1_tv_snapshot) {
                takeSnapshot();
            } else if (id == R.id.player1_tv_talk) {
                toggleTalk();
            } else if (id == R.id.player1_tv_recordings) {
                openRecordings();
            }
        }
    }
}
