package com.arcsoft.closeli.stream;

import com.arcsoft.closeli.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the streams that the pages open, so that they are all closed when the account signs out
 * or the app leaves: clearSessions() releases every stream registered as not persistent.
 */
public class SessionCleaner {
    private static final String TAG = "SessionCleaner";

    private static final class Entry {
        final CameraStream stream;
        final boolean persistent;
        final String owner;

        Entry(CameraStream stream, boolean persistent, String owner) {
            this.stream = stream;
            this.persistent = persistent;
            this.owner = owner;
        }
    }

    private static final List<Entry> entries = new ArrayList<Entry>();

    private SessionCleaner() {
    }

    /** Registers a stream (owner names who opened it, for the log) and returns it. */
    public static CameraStream register(CameraStream stream, boolean persistent, String owner) {
        synchronized (entries) {
            entries.add(new Entry(stream, persistent, owner));
        }
        return stream;
    }

    static void unregister(CameraStream stream) {
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).stream == stream) {
                    entries.remove(i);
                }
            }
        }
    }

    /** Releases every registered stream that is not persistent. */
    public static void clearSessions() {
        List<Entry> toRelease = new ArrayList<Entry>();
        synchronized (entries) {
            for (Entry entry : entries) {
                if (!entry.persistent) {
                    toRelease.add(entry);
                }
            }
        }
        for (Entry entry : toRelease) {
            Logger.info(TAG, "release " + entry.stream.getSrcId() + " of " + entry.owner);
            entry.stream.release(false);
        }
    }
}
