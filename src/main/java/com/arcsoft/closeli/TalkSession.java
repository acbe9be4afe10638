package com.arcsoft.closeli;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.arcsoft.closeli.player.VideoPlayer;

/**
 * Two-way talk from the phone to a camera whose live stream plays: while it runs, the microphone
 * is read and its level reported. Talk needs the stream: without a playing stream the listener hears
 * onTalkRetry; without a usable microphone, onTalkError. The listener is called on the talk thread.
 */
class TalkSession {
    private static final int SAMPLE_RATE = 8000;

    interface Listener {
        /** The camera is not ready to listen (no playing stream); the user may try again. */
        void onTalkRetry();

        /** The microphone cannot be used. */
        void onTalkError();

        /** The level of the voice being sent, 0 to 100. */
        void onLevel(int level);
    }

    private final Context context;
    private final VideoPlayer player;
    private final Listener listener;
    private volatile boolean running;
    private Thread thread;

    TalkSession(Context context, VideoPlayer player, Listener listener) {
        this.context = context.getApplicationContext();
        this.player = player;
        this.listener = listener;
    }

    synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                talk();
            }
        }, "TalkSession");
        thread.start();
    }

    synchronized void stop() {
        running = false;
        thread = null;
    }

    boolean isTalking() {
        return running;
    }

    private void talk() {
        if (player == null || !player.isPlaying()) {
            running = false;
            listener.onTalkRetry();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            running = false;
            listener.onTalkError();
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            if (bufferSize <= 0) {
                throw new IllegalStateException("no buffer size: " + bufferSize);
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not initialized");
            }
            record.startRecording();
            short[] buffer = new short[bufferSize / 2];
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IllegalStateException("read failed: " + read);
                }
                listener.onLevel(level(buffer, read));
            }
        } catch (Exception e) {
            Logger.warn("TalkSession", "talk failed: " + e);
            if (running) {
                running = false;
                listener.onTalkError();
            }
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException e) {
                    Logger.warn("TalkSession", "stop: " + e);
                }
                record.release();
            }
        }
    }

    /** Root mean square of the samples on a 0 to 100 scale (decibels of full scale plus 90). */
    static int level(short[] samples, int count) {
        if (count <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / count);
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32768.0) + 90;
        return (int) Math.max(0, Math.min(100, db));
    }
}
