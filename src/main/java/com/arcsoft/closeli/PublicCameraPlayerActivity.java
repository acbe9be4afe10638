/*
 * Plays the live stream of one shared camera and wires its controls around it. onCreate looks up
 * the camera from the src extra and builds the views, the PlayerController and the
 * OrientationWatcher. It then registers for network broadcasts and device changes and starts
 * preview through the mobile-data check. PlayerController owns the VideoPlayer and reports stream
 * events by setting playState and sending message 0 or 1 to the handler. playState and the
 * flow-saver flag together gate snapshots and restarts after the network returns. The snapshot,
 * talk and stop-sharing helpers post back to the same handler, and onDestroy drops every pending
 * message before tearing the stream down.
 */
package com.arcsoft.closeli;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.player.VideoPlayer;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.OnTalkListener;
import com.closeli.cotcloud.aws.R;

/**
 * Live view of a camera shared with the user (extra src): the stream with mute (stored as
 * LivePreviewMute), snapshots ($13), hold-to-talk ($5, $7, $21) and the flow saver (messages 10013
 * / 10014 of $27). Stopping the share ($26) closes the screen with RESULT_OK, action AddCamera and
 * the share token as src.
 */
public class PublicCameraPlayerActivity extends BaseActivity {
    static final String TAG = "PublicCameraPlayerActivity";
    /**
     * How long the capture tip stays visible: showCaptureTip queues message 20 this many
     * milliseconds later.
     */
    static final int CAPTURE_TIP_MS = 3000;

    CameraInfo cameraInfo;
    /**
     * Built with the instance, before onCreate runs. Snapshot results ($13) and talk events ($21)
     * are posted here, and it receives stream messages 0 and 1, the capture-tip message 20 and the
     * flow-saver messages.
     */
    final Handler handler = new PublicCameraPlayerActivity$27(this);
    /** 1 while the stream plays, else 0. */
    int playState;
    /**
     * Created only after initViews, so the surface callbacks registered there check it for null.
     */
    PlayerController playerController;
    OrientationWatcher orientationListener;
    /**
     * Read in onCreate and updated in onConfigurationChanged. OrientationWatcher compares against
     * it so it never requests the orientation already shown.
     */
    boolean isLandscape;
    /**
     * Read once in onCreate; a change to the system setting while this screen is open is not seen.
     */
    boolean autoRotate;
    boolean talkViewShown;
    /**
     * Set only by showTalkView; startTalking refuses to open a session while it is false.
     */
    boolean talkEnabled;

    ViewGroup videoLayout;
    SurfaceView surfaceView;
    View loadingView;
    View flowSaverView;
    TextView stateText;
    TextView messageText;
    TextView captureTipText;
    TextView talkTipText;
    TextView talkHintText;
    TextView talkButton;
    DecibelView decibelView;
    CheckBox muteCheckBox;
    ImageView volumeIcon;
    ProgressDialog progressDialog;
    TalkSession talkSession;

    final BroadcastReceiver networkReceiver = new PublicCameraPlayerActivity$1(this);
    /**
     * Registered in onCreate only after the camera is found, and removed in onDestroy under the
     * same condition.
     */
    final CameraDataListener cameraListener = new PublicCameraPlayerActivity$28(this);
    final Clicks clicks = new Clicks();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_camera_player);
        String src = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        cameraInfo = CameraManager.getInstance().getCamera(src);
        // An unknown camera ends the screen before any view is bound or receiver registered;
        // onDestroy relies on cameraInfo staying null to skip unregistering.
        if (cameraInfo == null) {
            Logger.error(TAG, "no camera " + src);
            finish();
            return;
        }
        initViews();
        playerController = new PlayerController();
        // A missing setting reads as 0, so auto-rotate counts as off.
        autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        orientationListener = new OrientationWatcher(this);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Sizes the video area for the starting orientation before any stream opens.
        updateLayout();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
        filter.addAction("com.closeli.cotcloud.aws.NetworkConnectedChanged");
        registerReceiver(networkReceiver, filter);
        DeviceManager.addListener(cameraListener);
        startWithNetworkCheck();
    }

    final void initViews() {
        ((TextView) findViewById(R.id.public_player_tv_title)).setText(cameraInfo.getDeviceName());
        videoLayout = (ViewGroup) findViewById(R.id.public_player_fl_video);
        surfaceView = (SurfaceView) findViewById(R.id.public_player_sv_video);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        loadingView = findViewById(R.id.public_player_pb_loading);
        flowSaverView = findViewById(R.id.public_player_tv_flowsaver);
        stateText = (TextView) findViewById(R.id.public_player_tv_state);
        messageText = (TextView) findViewById(R.id.public_player_tv_msg);
        captureTipText = (TextView) findViewById(R.id.public_player_tv_capture_tip);
        talkTipText = (TextView) findViewById(R.id.public_player_tv_talk_tip);
        talkHintText = (TextView) findViewById(R.id.public_player_tv_talk_hint);
        talkButton = (TextView) findViewById(R.id.public_player_tv_talk);
        volumeIcon = (ImageView) findViewById(R.id.public_player_iv_volume);
        decibelView = new DecibelView(this);
        ((FrameLayout) findViewById(R.id.public_player_fl_decibel)).addView(decibelView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The same "GeneralInfo" store also holds the mobile-network warning flag read by
        // startWithNetworkCheck.
        PreferenceStore prefs = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        muteCheckBox = (CheckBox) findViewById(R.id.public_player_cb_mute);
        muteCheckBox.setChecked(prefs.getBoolean("LivePreviewMute", false));
        // The icon follows the stored mute state at start; later changes go through $3 with the
        // same store.
        volumeIcon.setImageResource(muteCheckBox.isChecked() ? R.drawable.hemu_mute_style : R.drawable.hemu_volume_style);
        muteCheckBox.setOnCheckedChangeListener(new PublicCameraPlayerActivity$3(this, prefs));

        View talkView = findViewById(R.id.public_player_ll_talk);
        findViewById(R.id.public_player_tv_audio).setOnClickListener(new PublicCameraPlayerActivity$5(this, talkView));
        talkButton.setOnTouchListener(new TalkTouch(new PublicCameraPlayerActivity$7(this)));
        // The talk button starts disabled; only showTalkView enables it, and TalkTouch ignores
        // touches on a disabled view.
        enableTalk(false);

        findViewById(R.id.public_player_tv_back).setOnClickListener(clicks);
        findViewById(R.id.public_player_tv_unshare).setOnClickListener(clicks);
        findViewById(R.id.public_player_tv_capture).setOnClickListener(clicks);
        flowSaverView.setOnClickListener(clicks);
    }

    // ---- the static forms the $ classes call ----

    /** Starts the live preview of the camera. */
    static void startPreview(PublicCameraPlayerActivity activity, CameraInfo camera) {
        // These static forms let the numbered helper classes reach instance methods through the
        // activity they hold.
        activity.startPreview(camera);
    }

    /** Shows the talk panel and lets the user talk. */
    static void showTalkView(PublicCameraPlayerActivity activity, View audioView) {
        // Both gates are opened here: talkEnabled for startTalking and the button's enabled state
        // for TalkTouch.
        activity.talkViewShown = true;
        audioView.setVisibility(View.VISIBLE);
        activity.talkHintText.setText(R.string.audio_talk_hold_talk);
        activity.talkEnabled = true;
        activity.enableTalk(true);
    }

    // ---- preview ----

    final void startWithNetworkCheck() {
        // Mobile means connected but not on Wi-Fi. With no connection at all, no warning appears
        // and preview is tried directly.
        boolean mobile = NetworkUtils.isConnected() && !NetworkUtils.isWifiConnected(this);
        // The warning appears on every mobile start until the stored flag is true. The OK button
        // goes to $12 together with the checkbox, while Cancel leaves preview unstarted.
        if (mobile && !PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
                .getBoolean("com.closeli.cotcloud.aws.warnninguse3gnetwork", false)) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(R.string.player_dont_warn_again);
            DialogBuilder.newBuilder(this)
                    .setMessage(R.string.player_mobile_network_warning)
                    .setView(checkBox)
                    .setPositiveButton(R.string.btn_ok, new PublicCameraPlayerActivity$12(this, checkBox))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create()
                    .show();
            // Preview now waits on the dialog's answer.
            return;
        }
        startPreview(this, cameraInfo);
    }

    final void startPreview(CameraInfo camera) {
        // Drops starts that arrive after the screen began closing, such as a late dialog answer.
        if (isFinishing()) {
            return;
        }
        // A camera that is off tears down any stream and shows the off tip in place of the video
        // area.
        if (!camera.isTurnedOn()) {
            stopLivePreview();
            loadingView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            messageText.setText(R.string.camera_list_tips_off);
            messageText.setVisibility(View.VISIBLE);
            return;
        }
        messageText.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        // start closes any earlier connection first, so repeated starts never stack players.
        playerController.start(camera.getSrcId());
    }

    public void stopLivePreview() {
        // Talk stops first, then playback pauses, then the player is released. stopPlayback calls
        // stopTalking again, which is then a no-op.
        stopTalking();
        playerController.stopPlayback();
        playerController.closeConnection();
    }

    public void onNetworkConnected() {
        // Reconnects only when not playing and the flow saver is off; while the saver is on, the
        // stream stays stopped after the network returns.
        if (playState != 1 && !playerController.isFlowSaverOn()) {
            startWithNetworkCheck();
        }
    }

    public void onNetworkDisconnected() {
        stopLivePreview();
        loadingView.setVisibility(View.GONE);
        messageText.setText(R.string.lost_connection);
        messageText.setVisibility(View.VISIBLE);
    }

    /** Shows the play state (1 playing) and an optional message on the video. */
    public void updatePlayState(String message, int state) {
        // For example, (null, 1) shows the live label and hides the spinner, ("x", 0) shows x, and
        // (null, 0) clears the label.
        if (state == 1) {
            loadingView.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            stateText.setText(message != null ? message : getString(R.string.player_live));
            stateText.setVisibility(View.VISIBLE);
        } else if (message != null) {
            stateText.setText(message);
            stateText.setVisibility(View.VISIBLE);
        } else {
            clearPlayState();
        }
    }

    public void clearPlayState() {
        stateText.setText("");
        stateText.setVisibility(View.GONE);
    }

    /** Operations on the stream wait until it plays. */
    public boolean isOperationBlocked() {
        // Blocked, for example, when playState is 1 but the flow saver is on, or when playState is
        // 0.
        return playState != 1 || playerController.isFlowSaverOn();
    }

    // ---- snapshot ----

    final void capture() {
        // The countdown restarts before the check, so a tap counts as activity even when the
        // snapshot is refused.
        restartFlowSaver();
        if (isOperationBlocked()) {
            return;
        }
        // The frame is grabbed from videoLayout on the main thread; only the saving runs on the
        // "PublicCapture" thread.
        new Thread(new PublicCameraPlayerActivity$13(this, SnapshotWriter.grab(videoLayout)), "PublicCapture").start();
    }

    public void showCaptureTip() {
        captureTipText.setVisibility(View.VISIBLE);
        // Dropping the pending 20 first means a second snapshot within 3000 ms restarts the full
        // window instead of being hidden early.
        handler.removeMessages(20);
        handler.sendEmptyMessageDelayed(20, CAPTURE_TIP_MS);
    }

    public void hideCaptureTip() {
        captureTipText.setVisibility(View.GONE);
    }

    // ---- talk ----

    public void enableTalk(boolean enabled) {
        talkButton.setEnabled(enabled);
    }

    public void showTalkTip(String text) {
        talkTipText.setText(text);
        talkTipText.setVisibility(View.VISIBLE);
    }

    public void startTalking() {
        // At most one session exists at a time, and none opens until showTalkView has set
        // talkEnabled.
        if (talkSession != null || !talkEnabled) {
            return;
        }
        // The session talks through the current player; its retry and error events come back
        // through $21 and the handler.
        talkSession = new TalkSession(this, playerController.videoPlayer, new PublicCameraPlayerActivity$21(this));
        talkSession.start();
        handler.removeMessages(31);
        showTalkTip(getString(R.string.audio_talk_start));
    }

    public void stopTalking() {
        // The null check makes repeated stops harmless; each stop also empties the level bar.
        if (talkSession != null) {
            talkSession.stop();
            talkSession = null;
        }
        if (decibelView != null) {
            decibelView.setDecibel(0);
        }
    }

    final void restartFlowSaver() {
        // A delay of zero or less disables the countdown. Otherwise each call replaces the pending
        // 10013, so it fires flowSaverDelay ms after the last activity.
        if (AppConfig.flowSaverDelay > 0) {
            handler.removeMessages(10013);
            handler.sendEmptyMessageDelayed(10013, AppConfig.flowSaverDelay);
        }
    }

    // ---- stopping the share ----

    final void confirmStopSharing() {
        // The OK answer reaches Clicks.onClick(DialogInterface, int), which calls stopSharing.
        DialogBuilder.newBuilder(this)
                .setMessage(R.string.player_stop_sharing_confirm)
                .setPositiveButton(R.string.btn_ok, clicks)
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    final void stopSharing() {
        // An indeterminate, non-cancelable dialog, kept in the field so dismissProgressDialog and
        // onDestroy can close it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_message), true, false);
        // $26 receives the camera's cloud id and the current account.
        new PublicCameraPlayerActivity$26(this, cameraInfo.getCloudId(), DeviceManager.getCurrentAccount()).execute();
    }

    public void dismissProgressDialog() {
        // Clears the field after dismissing, so a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // ---- screen ----

    final void updateLayout() {
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        // Portrait uses a 16:9 box across the screen width; for example, 1080 px gives 1080 * 9 /
        // 16 = 607 px after integer division. Landscape fills the parent.
        params.height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        videoLayout.setLayoutParams(params);
        // Landscape hides the title bar and controls so the video can fill the screen.
        int others = isLandscape ? View.GONE : View.VISIBLE;
        findViewById(R.id.public_player_rl_titlebar).setVisibility(others);
        findViewById(R.id.public_player_ll_controls).setVisibility(others);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only when system auto-rotate was on at creation; onPause disables it, so the
        // sensor is off while the screen is in the background.
        if (orientationListener != null && autoRotate) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending messages, such as a delayed 20 or 10013, are cleared first so none runs against
        // a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        // Matches the early finish in onCreate, where nothing was registered; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (cameraInfo != null) {
            stopLivePreview();
            unregisterReceiver(networkReceiver);
            DeviceManager.removeListener(cameraListener);
        }
        super.onDestroy();
    }

    // ---- parts ----

    /** The stream of the shared camera and the flow saver's state. */
    class PlayerController implements DetailsTaskFragment {
        /**
         * Null between closeConnection and the next start; every user checks for null first.
         */
        VideoPlayer videoPlayer;
        /**
         * Changed only through setFlowSaverOn; read by isOperationBlocked and onNetworkConnected,
         * and shown by refreshFlowSaverState.
         */
        private boolean flowSaverOn;

        void start(String srcId) {
            closeConnection();
            videoPlayer = new VideoPlayer();
            videoPlayer.setListener(this);
            // Volume is fixed at open time from the checkbox: 0 when muted, 1 otherwise.
            videoPlayer.setVolume(muteCheckBox.isChecked() ? 0.0f : 1.0f);
            // Attaches the current surface now; SurfaceCallback reattaches it when the surface is
            // recreated.
            videoPlayer.setDisplay(surfaceView.getHolder());
            loadingView.setVisibility(View.VISIBLE);
            videoPlayer.open(srcId);
        }

        public void setFlowSaverOn(boolean on) {
            flowSaverOn = on;
        }

        public boolean isFlowSaverOn() {
            return flowSaverOn;
        }

        public void refreshFlowSaverState() {
            flowSaverView.setVisibility(flowSaverOn ? View.VISIBLE : View.GONE);
        }

        /** The stream stops playing; the connection stays until closeConnection. */
        public void stopPlayback() {
            // A stopped stream needs no flow saver, so its pending countdown is dropped.
            handler.removeMessages(10013);
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
            stopTalking();
            playState = 0;
            // Message 0 reports the stop; onStateChanged sends 1 once playing resumes.
            handler.sendEmptyMessage(0);
        }

        public void closeConnection() {
            if (videoPlayer != null) {
                // The listener is detached before release, so the released player sends no more
                // events here.
                videoPlayer.setListener(null);
                videoPlayer.release();
                videoPlayer = null;
            }
        }

        /** Back to the picture without a stream: no spinner, tips or talk level. */
        public void resetView() {
            loadingView.setVisibility(View.GONE);
            captureTipText.setVisibility(View.GONE);
            talkTipText.setVisibility(View.GONE);
            decibelView.setDecibel(0);
            clearPlayState();
        }

        @Override
        public void onOpened(PlaybackSession session) {
            Logger.info(TAG, "stream opened: " + session.getPath());
        }

        @Override
        public void onPrepared(PlaybackSession session) {
            // Playback begins as soon as the stream is prepared; playState becomes 1 only when
            // onStateChanged reports STATE_PLAYING.
            videoPlayer.start();
        }

        @Override
        public void onCompleted(PlaybackSession session) {
            stopPlayback();
        }

        @Override
        public void onStateChanged(PlaybackSession session, int action) {
            if (action == PlaybackSession.STATE_PLAYING) {
                playState = 1;
                handler.sendEmptyMessage(1);
                // The flow-saver countdown starts only once the stream actually plays.
                restartFlowSaver();
            }
        }

        @Override
        public void onError(PlaybackSession session, int what, int error) {
            Logger.warn(TAG, "stream failed: " + error);
            // An error releases the player rather than pausing it, so the next start opens a fresh
            // one.
            closeConnection();
            playState = 0;
            handler.sendEmptyMessage(0);
            loadingView.setVisibility(View.GONE);
            messageText.setText(R.string.camera_list_tips_disconnect);
            messageText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingChanged(PlaybackSession session, boolean video) {
            loadingView.setVisibility(video ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFirstFrame(PlaybackSession session, boolean video) {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingProgress(int percentage) {
            // For example, 40 keeps the spinner visible, and 100 or more hides it.
            loadingView.setVisibility(percentage < 100 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns the screen with the phone while auto-rotate is on, unless locked (after the user picked
     * an orientation).
     */
    class OrientationWatcher extends OrientationEventListener {
        private boolean locked;

        OrientationWatcher(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // Ignored while locked, while auto-rotate is off, or when the phone is flat and the
            // angle is unknown.
            if (locked || !autoRotate || degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            // Landscape means 61–119 or 241–299 degrees. For example, 90 gives landscape, while 45
            // or exactly 120 gives portrait.
            boolean landscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
            if (landscape != isLandscape) {
                // 0 and 1 are the platform's landscape and portrait orientation request values.
                setRequestedOrientation(landscape ? 0 : 1);
            }
        }
    }

    /** The level of the voice being sent, as a bar. */
    static class DecibelView extends View {
        private final Paint paint = new Paint();
        /**
         * volatile because setDecibel runs on the talk session's thread while onDraw reads the
         * value on the UI thread.
         */
        private volatile int decibel;

        DecibelView(Context context) {
            super(context);
            paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        }

        /** 0 to 100; may be called from any thread. */
        public void setDecibel(int decibel) {
            // Clamped to the range: 130 becomes 100 and -5 becomes 0.
            this.decibel = Math.max(0, Math.min(100, decibel));
            // postInvalidate works from any thread, unlike invalidate.
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The bar's width is proportional: level 40 on a 500 px view draws 200 px.
            canvas.drawRect(0, 0, getWidth() * decibel / 100f, getHeight(), paint);
        }
    }

    /** Hold-to-talk: press starts, release stops. */
    static class TalkTouch implements View.OnTouchListener {
        final OnTalkListener listener;

        TalkTouch(OnTalkListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unhandled, so a disabled button never starts talk.
            if (!v.isEnabled()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    listener.onTalkStart();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    listener.onTalkStop();
                    return true;
                default:
                    // Moves are consumed so the gesture stays with the button until it is lifted
                    // or cancelled.
                    return true;
            }
        }
    }

    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Reattaches a player that is already open, for example after the surface is recreated
            // on rotation.
            if (playerController != null && playerController.videoPlayer != null) {
                playerController.videoPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (playerController != null && playerController.videoPlayer != null) {
                playerController.videoPlayer.refreshDisplay();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (playerController != null && playerController.videoPlayer != null) {
                // Detaches the display so the player stops drawing to a surface that no longer
                // exists.
                playerController.videoPlayer.setDisplay(null);
            }
        }
    }

    class Clicks implements View.OnClickListener, DialogInterface.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.public_player_tv_back) {
                finish();
            } else if (id == R.id.public_player_tv_unshare) {
                confirmStopSharing();
            } else if (id == R.id.public_player_tv_capture) {
                capture();
            } else if (id == R.id.public_player_tv_flowsaver) {
                // A tap on the flow-saver banner is handed to the handler as message 10014.
                handler.sendEmptyMessage(10014);
            }
        }

        /** The stop-sharing confirmation was accepted. */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button is given this listener, so any call here means the user
            // confirmed.
            stopSharing();
        }
    }
}
