package com.arcsoft.closeli;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds from raw resources, each loaded once under an index of the caller's choice.
 */
public class SoundPlayer {
    private static SoundPlayer instance;

    private final Context context;
    private SoundPool pool;
    private final SparseIntArray sounds = new SparseIntArray();

    private SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    /** Loads a raw resource under the given index. */
    public void load(int index, int rawResId) {
        sounds.put(index, pool.load(context, rawResId, 1));
    }

    /** Plays the sound loaded under index; returns the stream id to stop it with, or 0. */
    public int play(int index) {
        int soundId = sounds.get(index, 0);
        if (soundId == 0) {
            return 0;
        }
        return pool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void stop(int streamId) {
        if (streamId != 0) {
            pool.stop(streamId);
        }
    }

    /** Frees the sounds; the next getInstance starts afresh. */
    public void release() {
        pool.release();
        sounds.clear();
        synchronized (SoundPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
