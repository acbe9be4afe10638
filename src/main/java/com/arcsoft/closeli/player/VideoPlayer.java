/*
 * Keeps at most one source at a time, either a live stream session opened through LeCam on a
 * background thread or a MediaPlayer for a clip; opening either one first ends the other through
 * releaseClip and closeSession. The shared controls (start, pause, isPlaying, getDuration and the
 * rest) check mediaPlayer first, so a non-null mediaPlayer means clip mode and otherwise they act
 * on the session. The open result, the listener calls for a live stream and the highlight poll all
 * run on one main-thread handler. Volume, looping and display are kept in fields and applied to
 * each new MediaPlayer in startClip, and to the current one at once when it exists.
 */
package com.arcsoft.closeli.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.arcsoft.closeli.DetailsTaskFragment;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.PlaybackSession;
import com.arcsoft.esd.LeCam;

/**
 * Plays a camera's live stream (open / start, reported to a {@link DetailsTaskFragment}) or a
 * recorded clip (play / playHighlights, through Android's MediaPlayer and its listeners). The live
 * stream is opened on the camera side through the SDK; the renderer is not part of this build, so
 * a live stream reports that it plays but delivers no pictures.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";
    /** How long each highlight of a clip is shown before the next one, in milliseconds. */
    private static final int HIGHLIGHT_LENGTH = 5000;
    /**
     * How often highlightTask checks the clip position, in milliseconds; with a 5000 ms highlight
     * that is about ten checks per highlight.
     */
    private static final int HIGHLIGHT_CHECK_INTERVAL = 500;

    /**
     * Runs on the main looper, so the open result posted from the worker thread reads and changes
     * session and calls the listener on the main thread, as highlightTask does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DetailsTaskFragment listener;
    private SurfaceHolder display;
    private boolean looping;
    private boolean audioEnabled = true;
    private float volume = 1.0f;
    /**
     * Left, top, width and height; the width and height are what getVideoWidth and getVideoHeight
     * return while no prepared clip exists.
     */
    private final int[] displayRect = new int[4];

    /**
     * The live stream being opened or played, null while a clip plays or nothing does; open's
     * callback compares against it by identity to spot a stale result.
     */
    private PlaybackSession session;

    private MediaPlayer mediaPlayer;
    /**
     * Set only by onPrepared; until then start, seekTo, getDuration and getCurrentPosition leave
     * the MediaPlayer alone, since it refuses those calls before it is prepared.
     */
    private boolean clipPrepared;
    /**
     * Set by pause and cleared by start; while set, highlightTask does not move on to the next
     * highlight.
     */
    private boolean clipPaused;
    private int bufferPercentage;
    /**
     * Positions in the clip in milliseconds, or null when the clip plays straight through.
     */
    private long[] highlights;
    private int highlightIndex;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;

    public VideoPlayer() {
    }

    public void setListener(DetailsTaskFragment listener) {
        this.listener = listener;
    }

    /** The listeners that hear how a recorded clip goes. */
    public void setMediaListeners(MediaPlayer.OnPreparedListener prepared, MediaPlayer.OnCompletionListener completion,
            MediaPlayer.OnErrorListener error, MediaPlayer.OnInfoListener info) {
        this.preparedListener = prepared;
        this.completionListener = completion;
        this.errorListener = error;
        this.infoListener = info;
    }

    public void enableAudio(boolean enabled) {
        audioEnabled = enabled;
        applyVolume();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Muting sends 0 to both channels but keeps volume, so enableAudio(true) brings it
            // back: volume 0.5 muted gives 0 and 0, unmuted gives 0.5 and 0.5.
            float v = audioEnabled ? volume : 0.0f;
            mediaPlayer.setVolume(v, v);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "setDisplay: " + e);
            }
        }
    }

    /** The part of the display the picture is drawn in. */
    public void setDisplayRect(int left, int top, int width, int height) {
        displayRect[0] = left;
        displayRect[1] = top;
        displayRect[2] = width;
        displayRect[3] = height;
    }

    /** Binds the display again after its size changed. */
    public void refreshDisplay() {
        if (display != null) {
            setDisplay(display);
        }
    }

    // ---- live stream ----

    /**
     * Opens a camera's live stream. The listener hears onOpened and onPrepared (then start() plays
     * it), or onError(session, 0, code) when the camera cannot be reached.
     */
    public void open(final String path) {
        // Any clip and any earlier stream end first, so a live stream never plays beside another
        // source.
        releaseClip();
        closeSession();
        final PlaybackSession opening = new PlaybackSession(path);
        opening.setState(PlaybackSession.STATE_OPENING);
        // Stored before the thread starts, so a later open or release replaces it and the posted
        // result sees that it no longer matches.
        session = opening;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // openStream blocks, so it runs off the main thread; a negative result is an error
                // code, a non-negative one a stream id.
                final int streamId = LeCam.openStream(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != opening) {
                            // released or reopened meanwhile
                            if (streamId >= 0) {
                                LeCam.closeStream(streamId);
                            }
                            return;
                        }
                        if (streamId < 0) {
                            Logger.warn(TAG, "open failed: " + path + ", " + streamId);
                            opening.setState(PlaybackSession.STATE_ERROR);
                            if (listener != null) {
                                // The error code is passed as a positive number: a result of -5
                                // becomes onError(opening, 0, 5).
                                listener.onError(opening, 0, -streamId);
                            }
                            return;
                        }
                        // The id lets start, pause and closeSession address the stream; the
                        // listener hears onOpened then onPrepared, and only a later start() sets
                        // it playing.
                        opening.setStreamId(streamId);
                        opening.setState(PlaybackSession.STATE_PREPARED);
                        if (listener != null) {
                            listener.onOpened(opening);
                            listener.onPrepared(opening);
                        }
                    }
                });
            }
        }, "VideoPlayerOpen");
        thread.start();
    }

    private void setSessionState(int state) {
        // The listener hears only real changes, so a second pause or start in a row sends no
        // onStateChanged.
        if (session != null && session.getState() != state) {
            session.setState(state);
            if (listener != null) {
                listener.onStateChanged(session, state);
            }
        }
    }

    private void closeSession() {
        if (session != null) {
            // Only a non-negative id names an open stream, as in open(); a session whose open has
            // not returned yet has nothing to close.
            if (session.getStreamId() >= 0) {
                LeCam.closeStream(session.getStreamId());
            }
            // Marked stopped and dropped, so a result still posted by open no longer matches
            // session and closes its own stream.
            session.setState(PlaybackSession.STATE_STOPPED);
            session = null;
        }
    }

    // ---- recorded clips ----

    /** Plays a recorded clip from its start. */
    public void play(String url) {
        highlights = null;
        startClip(url);
    }

    /**
     * Plays the moments of a clip one after another: each entry of timeline is a position in the
     * clip, in milliseconds, shown for a few seconds before the player moves on to the next.
     */
    public void playHighlights(long[] timeline, String url) {
        // A null or empty timeline makes this the same as play(url); the index restarts at the
        // first highlight.
        highlights = (timeline != null && timeline.length > 0) ? timeline : null;
        highlightIndex = 0;
        startClip(url);
    }

    private void startClip(String url) {
        // The new player starts unprepared, unpaused and with no buffering reported, whatever the
        // previous clip left behind.
        releaseClip();
        closeSession();
        clipPrepared = false;
        clipPaused = false;
        bufferPercentage = 0;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                clipPrepared = true;
                if (highlights != null) {
                    // With highlights, the clip jumps to the first one as soon as it is prepared
                    // and the position poll begins.
                    mp.seekTo((int) highlights[0]);
                    handler.postDelayed(highlightTask, HIGHLIGHT_CHECK_INTERVAL);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion and error both end the highlight poll so it does not run against a
                // finished player.
                handler.removeCallbacks(highlightTask);
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(highlightTask);
                // Returns false unless the caller's listener takes the error, which MediaPlayer
                // follows by calling the completion listener as well.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            player.setDataSource(url);
            if (display != null) {
                player.setDisplay(display);
            }
            player.setLooping(looping);
            // Called after mediaPlayer is set to the new player, so the stored volume and mute
            // state reach it.
            applyVolume();
            // Returns at once; onPrepared later sets clipPrepared and seeks to the first
            // highlight.
            player.prepareAsync();
        } catch (Exception e) {
            // Any setup failure reaches the caller as MEDIA_ERROR_UNKNOWN with extra 0; the
            // unprepared player stays in mediaPlayer until the next clip, open or release.
            Logger.warn(TAG, "cannot play " + url + ": " + e);
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private final Runnable highlightTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = mediaPlayer;
            if (player == null || highlights == null) {
                return;
            }
            // With highlights {10000, 40000}: index 0 holds until the position reaches 15000, then
            // the clip jumps to 40000; at 45000 the index becomes 2, equal to the length, and
            // playback ends.
            if (!clipPaused && player.getCurrentPosition() >= highlights[highlightIndex] + HIGHLIGHT_LENGTH) {
                highlightIndex++;
                if (highlightIndex >= highlights.length) {
                    // After the last highlight the clip is paused rather than left running,
                    // completionListener is told and the poll is not posted again.
                    player.pause();
                    if (completionListener != null) {
                        completionListener.onCompletion(player);
                    }
                    return;
                }
                player.seekTo((int) highlights[highlightIndex]);
            }
            // Reposts itself every 500 ms until the player or the highlights are gone or the
            // callbacks are removed.
            handler.postDelayed(this, HIGHLIGHT_CHECK_INTERVAL);
        }
    };

    private void releaseClip() {
        // The poll is removed before the player is released, so it never reads a released player.
        handler.removeCallbacks(highlightTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        clipPrepared = false;
    }

    // ---- both ----

    public void start() {
        if (mediaPlayer != null) {
            // Before the clip is prepared the call is ignored, not remembered; the caller starts
            // it again from its prepared listener.
            if (clipPrepared) {
                mediaPlayer.start();
                clipPaused = false;
            }
            return;
        }
        // A live stream starts playing only once open has stored a stream id.
        if (session != null && session.getStreamId() >= 0) {
            LeCam.setStreamPlaying(session.getStreamId(), true);
            setSessionState(PlaybackSession.STATE_PLAYING);
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            if (clipPrepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                clipPaused = true;
            }
            return;
        }
        // A live stream is paused only from playing, so pausing one that is still opening does
        // nothing.
        if (session != null && session.getState() == PlaybackSession.STATE_PLAYING) {
            LeCam.setStreamPlaying(session.getStreamId(), false);
            setSessionState(PlaybackSession.STATE_PAUSED);
        }
    }

    public void release() {
        releaseClip();
        closeSession();
        // The holder is dropped too, so a later clip is not bound to an old surface until
        // setDisplay is called again.
        display = null;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return clipPrepared && mediaPlayer.isPlaying();
        }
        return session != null && session.getState() == PlaybackSession.STATE_PLAYING;
    }

    public boolean isPaused() {
        if (mediaPlayer != null) {
            return clipPrepared && clipPaused;
        }
        return session != null && session.getState() == PlaybackSession.STATE_PAUSED;
    }

    /** Length of the clip in milliseconds; 0 for a live stream or a clip not yet prepared. */
    public int getDuration() {
        return (mediaPlayer != null && clipPrepared) ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return (mediaPlayer != null && clipPrepared) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && clipPrepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getBufferPercentage() {
        // The last percentage the current clip reported; startClip resets it to 0 for each new
        // clip.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    public int getVideoWidth() {
        if (mediaPlayer != null && clipPrepared) {
            return mediaPlayer.getVideoWidth();
        }
        // Without a prepared clip this is the width given to setDisplayRect, 0 if it was never
        // called.
        return displayRect[2];
    }

    public int getVideoHeight() {
        if (mediaPlayer != null && clipPrepared) {
            return mediaPlayer.getVideoHeight();
        }
        return displayRect[3];
    }
}
