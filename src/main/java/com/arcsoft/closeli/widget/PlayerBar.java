/*
 * Builds the whole control view tree in code: a root RelativeLayout holding the thumbnail, the
 * title bar, and a control layout with the progress row, the centred play button and the two
 * orientation panels. Every control talks to the PlayerControl given to setMediaPlayer. Two
 * runnables share one main-looper handler: progressUpdate polls the player every 500 ms while
 * updating is set, and autoHide hides the controls 3 s after the last touch. autoHide only acts in
 * full screen while playing. updateLayout must be called on each configuration change, because the
 * fullScreen flag it sets decides whether taps toggle the controls and whether auto-hide is
 * scheduled. The public download fields are read by refreshDownloadButtons, so after changing them
 * from outside, a refreshing call such as setEnabled or setVideoParams is needed for the buttons
 * to follow.
 */
package com.arcsoft.closeli.widget;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.homelink.entity.RecordVideoInfo;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The controls over a recorded clip, in a window of their own that the screen adds through
 * {@link #windowManager}: the title, the clip's thumbnail until it plays, a play/pause button,
 * the progress bar with times, and a panel for each orientation with the full-screen and download
 * buttons. It drives the player through a {@link PlayerControl}.
 */
public class PlayerBar {

    private static final int PROGRESS_INTERVAL_MS = 500;
    private static final int HIDE_DELAY_MS = 3000;

    public final WindowManager windowManager;
    public final RelativeLayout rootView;
    public final TextView titleText;
    public final RelativeLayout controlLayout;
    public final LinearLayout progressLayout;
    public final LinearLayout controlPanel;
    public final LinearLayout portraitPanel;
    public final LinearLayout landscapePanel;

    public RecordVideoInfo videoInfo;
    /**
     * Read only by updateLayout: on tablets the landscape panel stays hidden in full screen.
     */
    public boolean tablet;
    public boolean fullScreen;
    /**
     * Set from outside; refreshFromPlayer clears it as soon as the player reports playing again.
     */
    public boolean networkLost;
    /** A download of this clip is paused in the download list. */
    public boolean downingPause;
    /** The clip is already downloaded. */
    public boolean downloadFlag;
    /**
     * Null or empty keeps both download buttons disabled; onVideoEdited puts a local file path
     * here.
     */
    public String downloadUrl;
    /** Names of the clips already downloaded. */
    public ArrayList<String> recordedNames;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout titleBar;
    private final ImageView thumbView;
    private final Button playButton;
    private final SeekBar seekBar;
    private final TextView positionText;
    private final TextView durationText;
    private final Button portraitFullScreenButton;
    private final Button landscapeFullScreenButton;
    private final Button portraitDownloadButton;
    private final Button landscapeDownloadButton;

    private PlayerControl player;
    private String srcId;
    private String title;
    private long startTime;
    /**
     * Starts false, so the download buttons stay disabled until setEnabled(true).
     */
    private boolean enabled;
    private boolean showing;
    /**
     * Set only by startUpdates and cleared only by suspend; hide() leaves it set, so polling goes
     * on while the controls are hidden.
     */
    private boolean updating;

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            refreshFromPlayer();
            // Re-posting only while updating lets suspend end the loop: it clears the flag and
            // removes any post already queued.
            if (updating) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            // Checked again when the delay ends, because within those 3 s the clip may have paused
            // or the screen left full screen, and then the controls stay up.
            if (fullScreen && player != null && player.isPlaying()) {
                hide();
            }
        }
    };

    public PlayerBar(Activity activity, String srcId) {
        this.activity = activity;
        this.srcId = srcId;
        windowManager = activity.getWindowManager();
        Context context = activity;

        rootView = new RelativeLayout(context);
        // Taps on the empty root area toggle the controls; the buttons and seek bar inside take
        // their own taps first.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowing();
            }
        });

        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.addView(thumbView, thumbParams);

        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setTextColor(context.getResources().getColor(R.color.widget_player_text));
        titleText.setPadding(dp(12), dp(8), dp(12), dp(8));
        titleBar.addView(titleText);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootView.addView(titleBar, titleParams);

        controlLayout = new RelativeLayout(context);
        rootView.addView(controlLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressLayout = new LinearLayout(context);
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        positionText = new TextView(context);
        positionText.setTextColor(context.getResources().getColor(R.color.widget_player_text));
        durationText = new TextView(context);
        durationText.setTextColor(context.getResources().getColor(R.color.widget_player_text));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags need this; programmatic changes go through updateProgress, which
                // already sets the text.
                if (fromUser) {
                    positionText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // A drag cancels the pending auto-hide so the controls cannot vanish under the
                // finger; onStopTrackingTouch schedules it again.
                handler.removeCallbacks(autoHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (player != null) {
                    // The seek bar's max is the duration in milliseconds, so the progress passed
                    // here is a position in milliseconds.
                    player.seekTo(bar.getProgress());
                }
                scheduleHide();
            }
        });
        progressLayout.setPadding(dp(8), dp(4), dp(8), dp(4));
        progressLayout.addView(positionText);
        // Zero width with weight 1 gives the seek bar all the width left between the two time
        // labels.
        progressLayout.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        progressLayout.addView(durationText);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        controlLayout.addView(progressLayout, progressParams);

        controlPanel = new LinearLayout(context);
        playButton = new Button(context);
        playButton.setBackgroundResource(R.drawable.widget_player_play);
        playButton.setTextColor(context.getResources().getColor(R.color.widget_player_text));
        playButton.setText(R.string.widget_play);
        playButton.setPadding(0, 0, 0, 0);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        controlPanel.addView(playButton, new LinearLayout.LayoutParams(dp(72), dp(72)));
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        controlLayout.addView(controlPanel, panelParams);

        View.OnClickListener fullScreenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.toggleFullScreen();
                }
            }
        };
        View.OnClickListener downloadClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        };

        portraitPanel = new LinearLayout(context);
        portraitPanel.setGravity(Gravity.CENTER);
        portraitFullScreenButton = new Button(context);
        portraitFullScreenButton.setText(R.string.widget_full_screen);
        portraitFullScreenButton.setOnClickListener(fullScreenClick);
        portraitDownloadButton = new Button(context);
        portraitDownloadButton.setOnClickListener(downloadClick);
        portraitPanel.addView(portraitFullScreenButton);
        portraitPanel.addView(portraitDownloadButton);
        RelativeLayout.LayoutParams portraitParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        portraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayout.addView(portraitPanel, portraitParams);

        landscapePanel = new LinearLayout(context);
        landscapePanel.setOrientation(LinearLayout.VERTICAL);
        landscapeFullScreenButton = new Button(context);
        landscapeFullScreenButton.setText(R.string.widget_exit_full_screen);
        landscapeFullScreenButton.setOnClickListener(fullScreenClick);
        landscapeDownloadButton = new Button(context);
        landscapeDownloadButton.setOnClickListener(downloadClick);
        landscapePanel.addView(landscapeFullScreenButton);
        landscapePanel.addView(landscapeDownloadButton);
        RelativeLayout.LayoutParams landscapeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        landscapeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        controlLayout.addView(landscapePanel, landscapeParams);

        // Starts transparent with both times at 00:00; the download buttons are refreshed while
        // enabled is still false, so they start disabled.
        setBackgroundEnabled(false);
        updateProgress(0, 0);
        refreshDownloadButtons();
    }

    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
        // Refreshing at once sets the play label and times without waiting for the first poll.
        refreshFromPlayer();
    }

    /** Taps on the anchor (the video area) show or hide the controls too. */
    public void setAnchorView(View anchor) {
        if (anchor != null) {
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleShowing();
                }
            });
        }
    }

    /** The clip: its camera, title and start time (the download's name), server and cloud items. */
    public void setVideoParams(String srcId, String title, long startTime, String downloadServer, long[] itemIds) {
        // A null srcId keeps the one given to the constructor.
        if (srcId != null) {
            this.srcId = srcId;
        }
        this.title = title;
        this.startTime = startTime;
        // Title, srcId and startTime make up downloadName, so the downloaded state can change
        // here.
        refreshDownloadButtons();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        seekBar.setEnabled(enabled);
        playButton.setEnabled(enabled);
        refreshDownloadButtons();
    }

    /** The panels get their dark backdrop once the clip is ready to show under them. */
    public void setBackgroundEnabled(boolean enabled) {
        int color = activity.getResources().getColor(enabled ? R.color.widget_player_panel_bg : R.color.widget_transparent);
        titleBar.setBackgroundColor(color);
        progressLayout.setBackgroundColor(color);
        portraitPanel.setBackgroundColor(color);
        landscapePanel.setBackgroundColor(color);
    }

    public void setThumb(Bitmap thumb) {
        thumbView.setImageBitmap(thumb);
        thumbView.setVisibility(thumb != null ? View.VISIBLE : View.GONE);
    }

    /** The thumbnail covers the area the video is shown in. */
    public void setVideoSize(int width, int height) {
        // Relies on the layout params that addView gave thumbView in the constructor.
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        params.width = width;
        params.height = height;
        thumbView.setLayoutParams(params);
    }

    public void setImageViewVisiable() {
        playButton.setVisibility(View.VISIBLE);
    }

    public void setImageViewInVisiable() {
        playButton.setVisibility(View.INVISIBLE);
    }

    /** Shows duration and position (milliseconds) on the progress bar. */
    public void updateProgress(int duration, int position) {
        // Both values are clamped: a duration of 60000 and a position of -500 give max 60000,
        // progress 0 and a label of 00:00, because formatTime clamps as well.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(Math.max(Math.min(position, duration), 0));
        positionText.setText(formatTime(position));
        durationText.setText(formatTime(duration));
    }

    /**
     * Full screen in landscape: the progress bar goes to the bottom, the controls to the top of
     * the screen, and the landscape panel shows (phones only); in portrait the controls start
     * under the 16:9 video area with the progress bar on top and the portrait panel at the bottom.
     */
    public void updateLayout(Configuration config) {
        // Full screen follows the orientation alone; no other input sets it.
        fullScreen = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        // Example: on a 1080x1920 screen shortSide is 1080, so the controls start 1080 * 9 / 16 =
        // 607 px down (integer division), just under a 16:9 video.
        controlParams.topMargin = fullScreen ? 0 : shortSide * 9 / 16;
        controlLayout.setLayoutParams(controlParams);

        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        // A rule value of 0 removes the rule, so each call swaps top and bottom alignment instead
        // of keeping both.
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, fullScreen ? RelativeLayout.TRUE : 0);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, fullScreen ? 0 : RelativeLayout.TRUE);
        progressLayout.setLayoutParams(progressParams);

        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        // In portrait no vertical rule is left, so the thumbnail sits at the top of the root.
        thumbParams.addRule(RelativeLayout.CENTER_VERTICAL, fullScreen ? RelativeLayout.TRUE : 0);
        thumbView.setLayoutParams(thumbParams);

        portraitPanel.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        landscapePanel.setVisibility(fullScreen && !tablet ? View.VISIBLE : View.GONE);
        // Entering full screen starts the 3 s timer; leaving it cancels the timer, since
        // scheduleHide removes first and only posts in full screen.
        if (showing) {
            scheduleHide();
        }
    }

    public void show() {
        showing = true;
        titleBar.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        // startUpdates does nothing when polling already runs, so repeated shows never queue a
        // second loop.
        startUpdates();
        scheduleHide();
    }

    public void hide() {
        showing = false;
        handler.removeCallbacks(autoHide);
        titleBar.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Stops the progress updates while the screen is paused; show() starts them again. */
    public void suspend() {
        // Unlike hide(), this also ends the progress loop; both pending runnables are removed.
        updating = false;
        handler.removeCallbacks(progressUpdate);
        handler.removeCallbacks(autoHide);
    }

    public void release() {
        suspend();
        player = null;
        // With player null, every control handler and refreshFromPlayer return early until
        // setMediaPlayer is called again.
        thumbView.setImageDrawable(null);
    }

    /** An edited copy of the clip was saved at path: the bar now shows it as downloaded. */
    public void onVideoEdited(RecordVideoInfo info, String path, String newName) {
        if (info != null) {
            videoInfo = info;
        }
        if (newName != null) {
            titleText.setText(newName);
            if (recordedNames == null) {
                recordedNames = new ArrayList<String>();
            }
            // The same name can be added more than once; isDownloaded only needs contains to find
            // it.
            recordedNames.add(newName);
        }
        downloadUrl = path;
        // The flag marks the clip downloaded on its own, whatever the names list holds.
        downloadFlag = true;
        refreshDownloadButtons();
    }

    /** Taps show or hide the controls in full screen; in portrait they stay. */
    private void toggleShowing() {
        if (!fullScreen) {
            return;
        }
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // Refreshing right after start or pause flips the button label without waiting up to 500
        // ms for the next poll.
        refreshFromPlayer();
        scheduleHide();
    }

    private void startUpdates() {
        if (!updating) {
            updating = true;
            handler.post(progressUpdate);
        }
    }

    private void scheduleHide() {
        handler.removeCallbacks(autoHide);
        if (fullScreen) {
            handler.postDelayed(autoHide, HIDE_DELAY_MS);
        }
    }

    /** While the network is lost the frozen position stays until the clip plays again. */
    private void refreshFromPlayer() {
        if (player == null) {
            return;
        }
        boolean playing = player.isPlaying();
        // Playing hides the thumbnail, but pausing does not show it again; only setThumb does.
        if (playing) {
            networkLost = false;
            thumbView.setVisibility(View.GONE);
        }
        playButton.setText(playing ? R.string.widget_pause : R.string.widget_play);
        // While the thumb is pressed, polled positions would make it jump under the finger, so the
        // display is left alone.
        if (!networkLost && !seekBar.isPressed()) {
            updateProgress(player.getDuration(), player.getCurrentPosition());
        }
    }

    private String downloadName() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        // Example: srcId "abc" with startTime 1500 and no title gives "abc_1500".
        return srcId + "_" + startTime;
    }

    private boolean isDownloaded() {
        return downloadFlag || (recordedNames != null && recordedNames.contains(downloadName()));
    }

    private void refreshDownloadButtons() {
        int text = isDownloaded() ? R.string.widget_downloaded
                : downingPause ? R.string.widget_download_paused : R.string.widget_download;
        // Enabled only when all four hold: the bar is enabled, the clip is not downloaded, no
        // download is paused, and a URL is set.
        boolean canDownload = enabled && !isDownloaded() && !downingPause && !TextUtils.isEmpty(downloadUrl);
        portraitDownloadButton.setText(text);
        landscapeDownloadButton.setText(text);
        portraitDownloadButton.setEnabled(canDownload);
        landscapeDownloadButton.setEnabled(canDownload);
    }

    /** Hands the clip's download URL to the system download manager, into the app's movies folder. */
    private void download() {
        // Repeats the button's conditions except enabled, since a disabled button takes no clicks.
        if (isDownloaded() || downingPause || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // getExternalFilesDir returns null when shared storage is unavailable, and the request
        // needs that folder.
        if (manager == null || activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES) == null) {
            Toast.makeText(activity, R.string.widget_download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String name = downloadName();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(name);
        // The file is saved as downloadName plus ".mp4" in the app's own movies folder.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_MOVIES, name + ".mp4");
        manager.enqueue(request);
        if (recordedNames == null) {
            recordedNames = new ArrayList<String>();
        }
        recordedNames.add(name);
        // The clip counts as downloaded as soon as the request is queued; nothing here follows the
        // download to its end.
        downloadFlag = true;
        refreshDownloadButtons();
        Toast.makeText(activity, R.string.widget_download_started, Toast.LENGTH_SHORT).show();
    }

    private static String formatTime(int millis) {
        // Example: 125000 ms gives 125 s and "02:05"; minutes are not capped, so 3725000 ms gives
        // "62:05".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private int dp(int value) {
        // The cast truncates: at density 1.5, dp(12) is 18 and dp(5) is 7.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
