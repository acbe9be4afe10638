/*
 * Plays one video, choosing the source in onCreate from intent extras: a highlights timeline, a
 * direct URL, or by userdeftype 0 (a stored recording looked up by source and path), 1 (a list of
 * cloud item ids, from which the first is played) or 2 (a local file). onResume builds a
 * VideoPlayer and starts it, and onPause releases it unless paused is set. onDestroy removes the
 * player bar window, releases the player and unregisters the receiver. The player's listeners
 * drive the PlayerBar overlay and the buffering spinner, while fitForCurrentSetting and
 * computeFitSize size the SurfaceView inside a 16:9 area of the screen. VideoStateReceiver feeds
 * network and screen-lock broadcasts back through onNetworkStateChanged and screenLocked.
 */
package com.arcsoft.closeli;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.homelink.core.HomelinkInit;
import com.arcsoft.homelink.database.RecordedVideoDao;
import com.arcsoft.homelink.entity.RecordVideoInfo;
import com.closeli.cotcloud.aws.R;

import java.io.File;
import java.util.ArrayList;

import com.arcsoft.closeli.utils.DeviceModelUtils;
public class VideoViewActivity extends BaseActivity {
    private final static String TAG = "VideoViewActivity";

    private String srcId;
    private long itemId;
    private String macId;
    /**
     * Source passed to VideoPlayer.play in onResume and again after the network returns. For type
     * 2 it is a local file path.
     */
    String videoUrl;
    Uri videoUri;
    String timeLineUrl;
    String downloadServer;
    /**
     * Cloud item ids from a type 1 intent and null for every other source. Two or more make
     * hasMultipleItems true, which changes how errors and pause are handled.
     */
    long[] itemIds;
    /**
     * Position in itemIds of the item being played. onCreate sets it to 0 and builds the play URL
     * and record from that entry.
     */
    int itemIndex;
    /**
     * Timeline handed, together with timeLineUrl, to playHighlights when playHighLights is set.
     */
    long[] timeLineArr;

    VideoView videoView = null;
    /**
     * When true, onPause suspends the player bar instead of releasing the player.
     */
    boolean paused = false;
    /**
     * Starts playback on the first prepare only. It is cleared after that start, so later prepare
     * callbacks in this activity, such as one after reconnecting, do not start playback by
     * themselves.
     */
    boolean autoStart = true;
    /**
     * Screen size as {long side, short side} in pixels in either orientation, e.g. {1920, 1080} on
     * both a 1080x1920 portrait and a 1920x1080 landscape display. It is refreshed in
     * onConfigurationChanged.
     */
    private int[] screenSize = new int[2];
    /**
     * Target surface size {width, height}, written by computeFitSize and read by
     * fitForCurrentSetting. It is {0, 0} until the first successful fit.
     */
    private final int[] fitSize = new int[2];
    int positionWhenPaused = -1;
    /**
     * Lets onWindowFocusChanged show the player bar on the first focus change only.
     */
    private boolean focusHandled = false;
    /**
     * Set when the activity is closing. From then on the control's getDuration reports 0.
     */
    boolean finishing = false;
    /**
     * Created in onResume. It is released and set to null in onPause (unless paused is set) and in
     * onDestroy, so code here checks it for null before each use.
     */
    com.arcsoft.closeli.player.VideoPlayer mediaPlayer;
    /**
     * Open-failure dialog currently shown, or null. ErrorDialogClickListener clears it, and
     * onDestroy dismisses it if it is still set.
     */
    AlertDialog errorDialog;
    /**
     * Held from setWakeLock2 until the next setWakeLock2 call or onPause.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by VideoStateReceiver on screen off and cleared on user present.
     */
    boolean screenLocked = false;
    private boolean downingPause;// 标识视频是否是下载暂停状态
    /**
     * Static, so one value is shared by every instance of this activity. onNetworkStateChanged
     * stores the player's duration in it when the network is lost.
     */
    static int lostPosition = 0;
    private String videoTitle;
    private boolean downloadFlag;// 是否存在已下载的视频，true：有，false:没有
    private String downloadUrl;// 已经下载视频的地址
    private ArrayList<String> recordedNames = null;
    /**
     * Record of the video being played. It stays null on the highlights and direct-URL paths.
     * Otherwise onCreate looks it up (type 0) or builds it (types 1 and 2), and initViews hands it
     * to the player bar.
     */
    RecordVideoInfo videoInfo;
    private Bitmap thumbBitmap;

    // View contain the video&player
    ViewGroup videoLayout;
    /**
     * Video surface. It stays null when onCreate ends before initViews, and onResume and onDestroy
     * test for that.
     */
    SurfaceView surfaceView;
    /**
     * Buffering spinner. initViews assigns it as its last step and makes it visible until a
     * prepare or buffering-end callback hides it.
     */
    View progressBar;

    private ViewGroup videoContainer;
    private RelativeLayout freezeBar;
    // 标识设备是平板还是手机，true-平板，false-手机
    private boolean tablet = true;

    /**
     * Overlay controller whose root view is added to the window manager in initViews and removed
     * in onDestroy. Its fullScreen flag is set true in initViews when the display is at least as
     * wide as it is tall.
     */
    com.arcsoft.closeli.widget.PlayerBar playerBar;

    /**
     * Shows the lost-connection message while the network is down.
     */
    TextView messageText;

    boolean allowFastPlay = false;
    /**
     * When set, onResume and a reconnect call playHighlights with timeLineArr and timeLineUrl
     * instead of playing videoUrl.
     */
    boolean playHighLights;

    //
    // MediaPlayer.OnPreparedListener
    //
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {

            progressBar.findViewById(R.id.playerbar_progressbar).setVisibility(View.GONE);
            // fitForCurrentSetting returns true whenever a player exists, so the display is
            // refreshed in that case even when the size did not change.
            boolean changed = fitForCurrentSetting();
            if (changed && mediaPlayer != null) {
                mediaPlayer.refreshDisplay();
            }
            playerBar.setEnabled(true);
            playerBar.setBackgroundEnabled(true);
            findViewById(R.id.playerbar_ll_freezed).setVisibility(View.GONE);
            if (autoStart && mediaPlayer != null) {
                mediaPlayer.start();
                // INVISIBLE rather than GONE, so the top bar's space is kept.
                findViewById(R.id.video_player_topbar).setVisibility(View.INVISIBLE);
                autoStart = false;
            }
        }
        };

    //
    // MediaPlayer.OnCompletionListener
    //
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            int length = mp.getDuration();
            playerBar.updateProgress(length, length);
        }

    };

    //
    // MediaPlayer.OnErrorListener
    //
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (hasMultipleItems())
                Toast.makeText(VideoViewActivity.this, R.string.stop_play_error_video, Toast.LENGTH_SHORT).show();
            else
                showOpenFailedDialog();
            progressBar.findViewById(R.id.playerbar_progressbar).setVisibility(View.GONE);
            playerBar.setImageViewVisiable();
            playerBar.setEnabled(false);
            return true;
        }
    };

    /**
     * Shows the spinner and hides the bar's image while buffering, and reverses both when
     * buffering ends. Other info codes are ignored.
     */
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {//回调

        @Override
        public boolean onInfo(MediaPlayer mp,  int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    progressBar.setVisibility(View.VISIBLE);
                    playerBar.setImageViewInVisiable();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(View.GONE);
                    playerBar.setImageViewVisiable();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    //
    // MediaPlayerControl
    //
    com.arcsoft.closeli.widget.PlayerControl mediaPlayerControl = new com.arcsoft.closeli.widget.PlayerControl() {

        @Override
        public void start() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            // With several items, the progress row and both panels are hidden while playing.
            if (hasMultipleItems()) {
                playerBar.progressLayout.setVisibility(View.GONE);
                playerBar.portraitPanel.setVisibility(View.GONE);
                playerBar.landscapePanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void pause() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            // They come back on pause. The landscape panel is shown only on a tablet or in full
            // screen.
            if (hasMultipleItems()) {
                playerBar.progressLayout.setVisibility(View.VISIBLE);
                playerBar.portraitPanel.setVisibility(View.VISIBLE);
                if (!tablet && !playerBar.fullScreen) {
                    playerBar.landscapePanel.setVisibility(View.GONE);
                }
                else {
                    playerBar.landscapePanel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getDuration() {
            // Reports 0 once finishing is set, even if the player still exists.
            if (mediaPlayer != null && !finishing) {
                return mediaPlayer.getDuration();
            } else {
                return 0;
            }
        }

        @Override
        public int getCurrentPosition() {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        }

        @Override
        public void seekTo(int pos) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(pos);
            }
        }

        @Override
        public boolean isPlaying() {
            if (mediaPlayer == null) {
                return false;
            }
            boolean playing = mediaPlayer.isPlaying();
            return playing;
        }

        @Override
        public boolean canPause() {
            // Pausing is offered only while the player is playing.
            return isPlaying();
        }

        @Override
        public boolean canSeekBackward() {
            // Seeking backward and forward is reported as unsupported.
            return false;
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }

        @Override
        public boolean isFullScreen() {
            return playerBar.fullScreen;
        }

        @Override
        public void toggleFullScreen() {
            // Requests the opposite orientation. Any orientation other than landscape is treated
            // as portrait.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                // Landscape mode, make it portrait
                VideoViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Portait mode, make it landscape
                VideoViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public int getBufferPercentage() {
            if (mediaPlayer != null) {
                return mediaPlayer.getBufferPercentage();
            } else {
                return 0;
            }
        }

        @Override
        public int getAudioSessionId() {
            if (mediaPlayer != null) {
                return mediaPlayer.getAudioSessionId();
            } else {
                return 0;
            }
        }

    };
    /**
     * Registered in onCreate for the screen and network actions and unregistered in onDestroy.
     */
    private BroadcastReceiver networkReceiver = new VideoStateReceiver(this);
    /**
     * Only surfaceChanged acts: it hands the holder to the current player, if there is one.
     * Creation and destruction are ignored.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(surfaceholder);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        }
    };
    /**
     * Puts the video title back on the bar whenever the status changes, posting the work to the UI
     * thread because the views may only be touched there. The status value itself is not used.
     */
    PlaybackCallback playCallback = new PlaybackCallback() {

        @Override
        public void onStatusChanged(final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playerBar != null && playerBar.titleText != null && videoTitle != null) {
                        playerBar.titleText.setText(videoTitle);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate start");


        // The window pixel format is set before super.onCreate and setContentView. The same
        // usePushBuffers test picks the surface type in initViews, so window format and surface
        // type agree.
        if (AppConfig.device.usePushBuffers()) {
            WindowManager.LayoutParams atr = getWindow().getAttributes();
            atr.format = PixelFormat.YCbCr_420_SP;
        } else {
            WindowManager.LayoutParams atr = getWindow().getAttributes();
            atr.format = PixelFormat.RGBA_8888;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);

        // 判断设备是否是手机
        tablet = AppUtils.isTablet(VideoViewActivity.this);
        if (!tablet) {
            // 若是手机，让注销横竖屏无效，强制标记横竖屏生效
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Shared extras are read first. The source is then chosen in this order: highlights, a
        // non-empty VideoUrl, then the userdeftype branch.
        Intent intent = getIntent();
        thumbBitmap = intent.getParcelableExtra("thumb_bitmap");
        recordedNames = intent.getStringArrayListExtra("recordedvideos_name");
        downloadFlag = intent.getBooleanExtra("download_flag", false);// 默认为无已下载的视频
        downloadUrl = intent.getStringExtra("com.closeli.cotcloud.aws.DownloadUrl");
        downloadServer = intent.getStringExtra("com.closeli.cotcloud.aws.downloadserver");
        // This local shadows the field. The field is set from it only in the branch below, when
        // the value is non-empty.
        String videoUrl = intent.getStringExtra("com.closeli.cotcloud.aws.VideoUrl");
        allowFastPlay = intent.getBooleanExtra("com.closeli.cotcloud.aws.AllowFastPlaying", false);
        int type = intent.getIntExtra("com.closeli.cotcloud.aws.userdeftype", 0);
        playHighLights = intent.getBooleanExtra("com.closeli.cotcloud.aws.PlayHighLights", false);

        if(playHighLights){
            timeLineArr = intent.getLongArrayExtra("com.closeli.cotcloud.aws.TimeLineArr");
            timeLineUrl = intent.getStringExtra("com.closeli.cotcloud.aws.TimeLineUrl");
        } else if (!TextUtils.isEmpty(videoUrl)) {
            this.videoUrl = videoUrl;
            Log.i(TAG, "videoUrl=" + videoUrl);
        } else {
            // Type 0: a stored recording found by source id and path. If none is found, the
            // activity finishes before any view or receiver is set up.
            if (type == 0) {
                String fileToPlayPath = (String) intent
                        .getCharSequenceExtra("com.closeli.cotcloud.aws.path");
                Log.i(TAG, "fileToPlayPath=" + fileToPlayPath);
                macId = getIntent().getStringExtra("com.closeli.cotcloud.aws.macid");
                srcId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                videoTitle = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
                videoInfo = HomelinkInit.queryRecordedVideo(VideoViewActivity.this, srcId, fileToPlayPath);
                downingPause = getIntent().getBooleanExtra("record_downingpause", false);
                if (videoInfo == null) {
                    finishing = true;
                    finish();
                    return;
                }
                // The play URL is built from the current cloud token and the stored record.
                String playUrl = RecordedVideoDao.getPlayUrl(
                        CloudService.getToken(), videoInfo, true);//获取播放地址,得到url;
                videoUri = Uri.parse(playUrl);
                this.videoUrl = playUrl;
                Log.i(TAG, "fileToPlay1, isTokenEmpty?=" + TextUtils.isEmpty(CloudService.getToken()));

            } else if (type == 1) {
                // Type 1: both srcId and macId come from the src extra, and only the first item id
                // is played.
                srcId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                macId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                videoTitle = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.Title");// 获取videoTitle
                itemIds = getIntent().getLongArrayExtra("com.closeli.cotcloud.aws.itemids");
                downingPause = getIntent().getBooleanExtra("record_downingpause", false);
                // A missing or empty list finishes the activity here, before views and the
                // receiver exist.
                if (itemIds == null || itemIds.length == 0) {
                    finishing = true;
                    finish();
                    return;
                }
                itemIndex = 0;
                String playUrl = RecordedVideoDao.getCloudPlayUrl(
                        CloudService.getToken(), downloadServer, itemIds[itemIndex],
                        true);
                videoUri = Uri.parse(playUrl);
                long playStartTime = getIntent().getLongExtra("com.closeli.cotcloud.aws.starttime", 0);
                this.videoUrl = playUrl;
                Log.i(TAG, "fileToPlay2, isTokenEmpty?=" + TextUtils.isEmpty(CloudService.getToken()));
                // No record is looked up for a cloud item, so one is built here from the intent
                // values and the first item id.
                videoInfo = new RecordVideoInfo();
                videoInfo.setTitle(videoTitle);// 设置视频标题
                videoInfo.setUrl(this.videoUrl);
                videoInfo.setServer(downloadServer);// 云服务器
                videoInfo.setDefType(2);
                videoInfo.setItemId(itemIds[itemIndex]);
                videoInfo.setSrcId(srcId);
                videoInfo.setDefTypeName("ArcSoftCloud");
                videoInfo.setStatus(100);
                videoInfo.setType(1);
                videoInfo.setStartTime(playStartTime);

            } else if (type == 2) {
                // Type 2: a local file. The path extra is both the play source and, through
                // Uri.fromFile, videoUri, and the macid extra fills both srcId and macId.
                videoTitle = getIntent().getStringExtra("com.closeli.cotcloud.aws.Title");
                this.videoUrl = getIntent().getStringExtra("com.closeli.cotcloud.aws.path");
                Log.i(TAG, "fileToPlay5, path:" + this.videoUrl);
                itemId = getIntent().getLongExtra(
                        "com.closeli.cotcloud.aws.itemid", 0L);
                srcId = getIntent().getStringExtra(
                        "com.closeli.cotcloud.aws.macid");
                macId = srcId;
                long longExtra = getIntent().getLongExtra("com.closeli.cotcloud.aws.starttime",0);
                videoUri = Uri.fromFile(new File(this.videoUrl));
                videoInfo = new RecordVideoInfo();
                videoInfo.setTitle(videoTitle);
                videoInfo.setUrl(this.videoUrl);
                videoInfo.setItemId(itemId);
                videoInfo.setSrcId(srcId);
                videoInfo.setStartTime(longExtra);
                videoInfo.setServer(downloadServer);// 云服务器
            } else {
                // Any other type makes onCreate throw, before the receiver is registered.
                throw new IllegalArgumentException("Invalid User Intent Data Type");
            }

        }

        // Only paths that reach this point register the receiver and build the views.
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_SCREEN_OFF);
        filters.addAction(Intent.ACTION_USER_PRESENT);
        filters.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
        registerReceiver(networkReceiver, filters);

        // initViews must run first, because updateLayoutHeight reads freezeBar, videoContainer and
        // playerBar, which initViews sets.
        initViews();
        updateLayoutHeight();
        Log.i(TAG, "onCreate end");
    }

    /**
     * Replaces any held wake lock with a new one. A bright-screen lock is used when hasVideo is
     * true and a CPU-only partial lock otherwise, and ON_AFTER_RELEASE is added to both. onPause
     * releases it.
     */
    public void setWakeLock2(final boolean hasVideo) {
        Log.i(TAG, "setWakeLock():" + hasVideo);
        // The old lock is released first, so at most one is held.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (hasVideo) {
            wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    getClass().getName());
        } else {
            wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
        }
        wakeLock.acquire();
    }

    //
    // initialize all views
    //
    public void initViews() {

        findViewById(R.id.video_view).setVisibility(View.GONE);//初始不显示
        videoLayout = (ViewGroup) findViewById(R.id.video_view_ll_video);
        surfaceView = (SurfaceView) findViewById(R.id.video_view_sv_video);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(surfaceCallback); //// 配置SurfaceView的SurfaceHolder.Callback回调类。
        holder.setSizeFromLayout();
        holder.setFormat(AppUtils.getSurfaceFormat());
        // Matches the window format chosen in onCreate under the same condition.
        if (AppConfig.device.usePushBuffers()) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }

        videoContainer = (ViewGroup) findViewById(R.id.video_view_container);
        freezeBar = (RelativeLayout) findViewById(R.id.playerbar_ll_freezed);
        messageText = (TextView) findViewById(R.id.player1bar_text_msg);

        // The source id comes from videoInfo when it exists. Otherwise it comes from srcId, which
        // is null on the highlights and direct-URL paths.
        playerBar = new com.arcsoft.closeli.widget.PlayerBar(this,videoInfo != null ? videoInfo.getSrcId() : srcId);

        playerBar.videoInfo = videoInfo;
        playerBar.tablet = tablet;
        playerBar.downingPause = downingPause;
        playerBar.downloadFlag = downloadFlag;
        playerBar.downloadUrl = downloadUrl;
        playerBar.recordedNames = recordedNames;
        // The start time extra is read again here and is 0 when absent.
        playerBar.setVideoParams(srcId, videoTitle, getIntent().getLongExtra(
                "com.closeli.cotcloud.aws.starttime", 0), downloadServer,
                itemIds);
        playerBar.setMediaPlayer(mediaPlayerControl);
        playerBar.setAnchorView(findViewById(R.id.video_player_layout));
        playerBar.titleText.setText(videoTitle);
        playerBar.setEnabled(false);
        playerBar.setThumb(thumbBitmap);

        // Example: a 1080x1920 portrait display gives fullScreen false and screenSize {1920,
        // 1080}. A square display counts as full screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //get the width and height of the screen
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (height > width) { //portrait screen
            playerBar.fullScreen = false;
            screenSize[0] = height;
            screenSize[1] = width;
        } else {
            playerBar.fullScreen = true;
            screenSize[0] = width;
            screenSize[1] = height;
        }

        //
        // VideoPlayer layout differs in Portrait and landscape mode
        //
        Configuration config = getResources().getConfiguration();
        // Landscape: the bar's window is full screen, the title bar is removed, the controls start
        // at the top and the progress row sits at the bottom. The landscape panel shows only on
        // phones.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                //layout the playerbar
                playerBar.windowManager.addView(playerBar.rootView, params);

                // hide title bar
                findViewById(R.id.video_player_topbar).setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerBar.controlLayout.getLayoutParams();
                // No top offset: the controls overlay the whole screen.
                lp.topMargin = 0;
                playerBar.controlLayout.setLayoutParams(lp);

                // change layout of this player control
                // move down progress bar
                RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) playerBar.progressLayout
                        .getLayoutParams();
                plp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                plp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                playerBar.progressLayout.setLayoutParams(plp);

                playerBar.controlPanel.setVisibility(View.VISIBLE);
                playerBar.portraitPanel.setVisibility(View.GONE);
                playerBar.landscapePanel.setVisibility(tablet ? View.GONE : View.VISIBLE);

            } else {
                // Portrait: the bar's window keeps the status bar, and the controls start below
                // the 16:9 video area.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                //layout the playerbar
                playerBar.windowManager.addView(playerBar.rootView, params);

                // title bar is hidden but keeps its space
                findViewById(R.id.video_player_topbar).setVisibility(View.INVISIBLE);

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerBar.controlLayout.getLayoutParams();
                // The offset is the height of a 16:9 area as wide as the short side, e.g. 1080 * 9
                // / 16 = 607 px.
                lp.topMargin = screenSize[1] * 9 / 16;
                playerBar.controlLayout.setLayoutParams(lp);

                // change layout of this player control
                // move up progress bar
                RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) playerBar.progressLayout
                        .getLayoutParams();
                // The progress row moves to the top of the control layout, just under the video
                // area.
                plp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                plp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                playerBar.progressLayout.setLayoutParams(plp);

                playerBar.controlPanel.setVisibility(View.VISIBLE);
                playerBar.portraitPanel.setVisibility(View.VISIBLE);
                playerBar.landscapePanel.setVisibility(View.GONE);
            }

        playerBar.updateLayout(config);

        // Assigned before onResume builds the player whose listeners use it.
        progressBar = findViewById(R.id.playerbar_progressbar);
        progressBar.setVisibility(View.VISIBLE);

    }

    //
    // Activity Life Cycle Methods
    //
    @Override
    public void onStart() {
        Log.i(TAG, "onStart start");
        Log.i(TAG, "onStart end");
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on the first focus change only, whether focus was gained or lost.
        if (!focusHandled) {
            playerBar.show();
            focusHandled = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Either suspends the bar (paused set) or releases and drops the player, then releases any
     * wake lock. onResume rebuilds the player when it finds it null.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause start");
        if (paused) {
            playerBar.suspend();
        } else {
            // If media player is not suspended, let's close the player
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        Log.d(TAG, "OnStop: mPositionWhenPaused = " + positionWhenPaused);
        Log.i(TAG, "onPause end");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume start");
        // The player is made here on each resume (onPause releases it) and plays the source chosen
        // in onCreate; a surface made later is bound in surfaceChanged.
        if (!screenLocked && mediaPlayer == null && surfaceView != null) {
            mediaPlayer = new com.arcsoft.closeli.player.VideoPlayer();
            mediaPlayer.setMediaListeners(preparedListener, completionListener, errorListener, infoListener);
            if (surfaceView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            if (playHighLights) {
                mediaPlayer.playHighlights(timeLineArr, timeLineUrl);
            } else {
                mediaPlayer.play(videoUrl);
            }
        }
        Log.i(TAG, "onResume end");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy start");
        // Set first, so the control's getDuration reports 0 during teardown.
        finishing = true;

        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        if (playerBar != null) {
            // Matches the addView in initViews, and is done before the bar is released.
            playerBar.windowManager.removeView(playerBar.rootView);
            playerBar.release();
            playerBar = null;
        }

        // release player
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Registered in onCreate just before the views are set up; a screen that finished before
        // that has nothing to unregister.
        if (surfaceView != null) {
            unregisterReceiver(networkReceiver);
        }
        Log.i(TAG, "onDestroy end");

        super.onDestroy();
    }

    //
    // Controller Show/Change
    //
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In full screen a finger lift toggles the bar. Portrait touches and other actions do
        // nothing, and false is returned in every case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (playerBar.fullScreen) {
                    if (playerBar.isShowing()) {
                        playerBar.hide();
                    } else {
                        playerBar.show();
                    }

                }

                break;
        }

        return false;
    }

    final boolean hasMultipleItems() {
        // True only for a type 1 list of two or more ids. A single id or no list counts as one
        // item.
        return itemIds != null && itemIds.length > 1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels > dm.widthPixels) {
            screenSize[0] = dm.heightPixels;
            screenSize[1] = dm.widthPixels;
        } else {
            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        }
        playerBar.updateLayout(newConfig);
        updateLayoutHeight();
        ensureFitScreen();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces any open error dialog. A toast is shown instead only when the activity is not
     * visible and the SDK is below 11. Otherwise a dialog whose OK button runs
     * ErrorDialogClickListener is shown.
     */
    final void showOpenFailedDialog() {
        // If there's one error dialog, dismiss it.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        if (!this.isVisble() && AppUtils.getSdkVersion() < 11) {
            AppUtils
                    .showToast(this, getString(R.string.file_open_failed));
        } else {
            errorDialog = DialogBuilder
                    .newBuilder(this)
                    .setTitle(R.string.we_are_sorry)
                    .setMessage(R.string.file_open_failed)
                    .setPositiveButton(
                                getResources().getString(R.string.btn_ok),
                                new ErrorDialogClickListener(this)).create();
            // Any dismissal, including the one done by the OK listener, calls finish().
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // Not cancelable, so the back key does not close it.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }

    }

    /**
     * Refits the surface from a background thread. The loop test runs fitForCurrentSetting first,
     * so with a player present there are six fits and five refreshDisplay calls 50 ms apart before
     * i reaches 5. The loop stops early once no player exists.
     */
    final void ensureFitScreen() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                com.arcsoft.closeli.player.VideoPlayer player;
                // The field is read once into player, and refreshDisplay uses that copy, so a null
                // written to the field during one pass is not seen until the next test.
                while (fitForCurrentSetting() && (player = mediaPlayer) != null && i++ < 5) {
                    player.refreshDisplay();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "EnsureFitScreenThread");
        t.start();
    }


    /**
     * 全屏时冻结栏和提示栏铺满屏幕，否则高度为16:9视频区域的高度
     */
    private void updateLayoutHeight() {
        ViewGroup.LayoutParams param = freezeBar.getLayoutParams();
        ViewGroup.LayoutParams param2 = videoContainer.findViewById(R.id.playerbar_ll_tips).getLayoutParams();
        if (playerBar.fullScreen) {
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            param2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Example: a short side of 1080 px gives 1080 * 9 / 16 = 607 px for both views.
            param.height = screenSize[1] * 9 / 16;
            param2.height = screenSize[1] * 9 / 16;
        }
        freezeBar.setLayoutParams(param);
        videoContainer.findViewById(R.id.playerbar_ll_tips).setLayoutParams(param2);
    }

    /**
     * Returns true whenever a player exists, even when the size did not change or an exception was
     * caught, and false only with no player. onPrepared and ensureFitScreen's loop rely on this.
     */
    final boolean fitForCurrentSetting() {
        boolean fitted = false;
        if (mediaPlayer != null) {
            try {
                // When computeFitSize returns false, fitSize keeps its earlier values, which are
                // {0, 0} before the first fit.
                computeFitSize();
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
                if (lp.width != fitSize[0] || lp.height != fitSize[1]) {
                    lp.width = fitSize[0];
                    lp.height = fitSize[1];
                    Log.e("fitForCurrentSetting", "l:" + lp.leftMargin + "t:" + lp.topMargin + ":" + lp.rightMargin + "b:" + lp.bottomMargin);
                }
                // The bar receives the fitted size before the full-screen override below.
                playerBar.setVideoSize(lp.width, lp.height);
                // In full screen, a fit wider than the screen's shape is replaced by the whole
                // screen; the shapes are compared by cross-multiplying. Example: fit 1920x1080 on
                // a 1920x1200 screen gives 1920*1200 = 2304000 > 1080*1920 = 2073600, so the
                // surface becomes 1920x1200.
                if (playerBar.fullScreen && fitSize[0] * screenSize[1] > fitSize[1] * screenSize[0]) {
                    lp.bottomMargin = 0;
                    lp.topMargin = 0;
                    lp.width = screenSize[0];
                    lp.height = screenSize[1];
                } else {
                    lp.bottomMargin = 0;
                    lp.topMargin = 0;
                }
                // Posted to the UI thread because this method also runs on ensureFitScreen's
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setLayoutParams(lp);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            fitted = true;
        }
        return fitted;
    }


    /**
     * Fits the video into a 16:9 box whose width is the long side in full screen and the short
     * side otherwise, scaling by the smaller of the two ratios. It returns false and leaves
     * fitSize untouched when any size is 0 or less.
     */
    private boolean computeFitSize() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int screenWidth = playerBar.fullScreen ? screenSize[0] : screenSize[1];
        int screenHeight = screenWidth * 9 / 16;
        final boolean flag = true;
        if (screenWidth > 0 && screenHeight > 0 && videoWidth > 0 && videoHeight > 0) {//通过视频分辨率，计算最终拉伸到的高度
            Log.e(TAG, "fit W = " + screenWidth + " fit H = " + screenHeight);
            float sh = (float) screenHeight / videoHeight;
            float sw = (float) screenWidth / videoWidth;
            // Example in a 1080x607 box: a 1920x800 video has sw 0.5625 < sh 0.758, giving
            // 1080x450. A 640x480 video has sh 1.2646 < sw 1.6875, giving 809x607, and its gap of
            // 271 is too large to fill.
            if (sh > sw) {//横着拉伸，上下不填充
                fitSize[0] = screenWidth;
                fitSize[1] = (int) (videoHeight * sw);
            } else {//竖着拉伸
                fitSize[1] = screenHeight;
                fitSize[0] = (int) (videoWidth * sh);
                // a gap of up to 3 pixels is filled to the screen width
                int gap = screenWidth - fitSize[0];
                if (gap > 0 && gap <= 3) {
                    fitSize[0] = screenWidth;
                }
                // Applies only to the height-limited case. For a known camera whose model is not a
                // standard ratio, with AppConfig.stretchToWidth set, the width is stretched to the
                // full box regardless of the gap.
                if (!TextUtils.isEmpty(macId)) {
                    CameraInfo info = CameraManager.getInstance().getCamera(macId);
                    if (AppConfig.stretchToWidth && info != null && !DeviceModelUtils.isStandardRatio(info.getModel())) {
                        fitSize[0] = screenWidth;
                    }
                }
            }
        } else {
            return false;
        }
        return flag;
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    //
    // process network state changed action
    //
    public void onNetworkStateChanged(Intent intent) {
        // The extra defaults to true, so a broadcast without it counts as connected.
        final boolean currentAvailable = intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState",true);
        if (!currentAvailable) {//无网络
            // Only a player that is playing or paused is paused here. The bar is disabled and the
            // lost-connection message shown.
            if (mediaPlayer != null && (mediaPlayer.isPlaying() || mediaPlayer.isPaused())) {
                playerBar.networkLost = true;
                messageText.setText(getResources()
                        .getString(R.string.lost_connection));
                messageText.setVisibility(View.VISIBLE);
                // The duration is stored in the static field and passed to the bar as the total,
                // with the current position.
                lostPosition = mediaPlayer.getDuration();
                int curPosition = mediaPlayer.getCurrentPosition();
                playerBar.updateProgress(lostPosition, curPosition);
                mediaPlayer.pause();
                playerBar.setEnabled(false);
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else {//有网络
            // Any player that is not playing is started on the same source again, including one
            // the user paused.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                messageText.setVisibility(View.INVISIBLE);
                if(playHighLights){
                    mediaPlayer.playHighlights(timeLineArr, timeLineUrl);
                } else {
                    mediaPlayer.play(videoUrl);
                }
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_FIRST_USER is handled, and it expects data carrying tempInfo and a non-null
        // editVideoFilePath. Other result codes are ignored.
        if (resultCode == RESULT_CANCELED) {
            // do nothing
        } else if (resultCode == RESULT_FIRST_USER) {
            RecordVideoInfo tempInfo = data.getParcelableExtra("tempInfo");
            String editVideoFilePath = data.getStringExtra("editVideoFilePath");
            String newName = null;
            // The name is the part after the last '/', e.g. dir/clip.mp4 gives clip.mp4. It stays
            // null when the path has no '/'.
            int offsetIndex = editVideoFilePath.lastIndexOf("/");
            if (offsetIndex != -1) {//文件夹路径
                newName = editVideoFilePath.substring(offsetIndex + 1);
            }

            if(playerBar!= null){
                playerBar.onVideoEdited(tempInfo, editVideoFilePath, newName);
            }
        }

    }
}
