package com.arcsoft.closeli.stream;

import com.arcsoft.closeli.Logger;
import com.arcsoft.esd.LeCam;

/**
 * A camera's live stream opened ahead of time, so that live view starts at once: it is opened on
 * its own thread when made, stopped when a player takes the camera over, and released when the
 * page lets it go. The stand-in side streams no pictures.
 */
public class CameraStream {
    private static final String TAG = "CameraStream";

    private final String srcId;
    private final Object lock = new Object();
    private int streamId = -1;
    private boolean opening;
    private boolean closed;

    CameraStream(String srcId) {
        this.srcId = srcId;
    }

    public String getSrcId() {
        return srcId;
    }

    /** Opens the stream on a background thread. */
    void open() {
        synchronized (lock) {
            opening = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int id = LeCam.openStream(srcId);
                synchronized (lock) {
                    opening = false;
                    if (closed) {
                        if (id >= 0) {
                            LeCam.closeStream(id);
                        }
                    } else if (id >= 0) {
                        streamId = id;
                        LeCam.setStreamPlaying(id, true);
                    } else {
                        Logger.warn(TAG, "cannot open " + srcId + ": " + id);
                    }
                    lock.notifyAll();
                }
            }
        }, "CameraStream-" + srcId);
        thread.start();
    }

    /** Stops buffering so a player can take the camera over. */
    public void stop() {
        synchronized (lock) {
            closed = true;
            if (streamId >= 0) {
                LeCam.closeStream(streamId);
                streamId = -1;
            }
        }
    }

    /** Closes the stream; with wait, first lets an open that is under way finish. */
    public void release(boolean wait) {
        synchronized (lock) {
            while (wait && opening) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        stop();
        SessionCleaner.unregister(this);
    }
}
