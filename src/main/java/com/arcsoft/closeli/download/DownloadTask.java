/*
 * Downloads one URL into a file on its own thread, and reports how far it has got through volatile
 * fields that other threads read while the copy runs. start() builds the task, adds it to the
 * shared static list under that list's lock and starts its thread. getTasks() hands out a copy of
 * the list, and remove() asks the task to stop before dropping it. run() checks the network,
 * connects, copies in 8 KB chunks and normally ends with done, stopped, failed or no network.
 */
package com.arcsoft.closeli.download;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.network.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The download of one recording to a file on the phone. status: 6 waiting, 1 connecting,
 * 2 downloading, 3 done, 4 failed, 5 stopped, 8 failed for want of a network. progressState: 0 no
 * progress yet, 1 in bytes (totalSize -1 while the size is unknown), 2 in percent. The tasks of
 * the app are kept in one list, newest last, that the downloads screen shows.
 */
public class DownloadTask implements Runnable {
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_STOPPED = 5;
    public static final int STATUS_WAITING = 6;
    public static final int STATUS_NO_NETWORK = 8;

    /**
     * Shared by all tasks and guarded by its own monitor, and every access below synchronizes on
     * it.
     */
    private static final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public final String title;
    public final String url;
    public final File file;

    public volatile int status = STATUS_WAITING;
    public volatile int progressState = 0;
    public volatile long totalSize = -1L;
    public volatile long downloadedSize = 0L;
    /** Bytes per second over the download so far. */
    public volatile long speed = 0L;
    public volatile int progressPercent = 0;
    private volatile boolean stopRequested = false;

    public DownloadTask(String title, String url, File file) {
        this.title = title;
        this.url = url;
        this.file = file;
    }

    /** Adds the task to the app's list and runs it on its own thread. */
    public static DownloadTask start(String title, String url, File file) {
        DownloadTask task = new DownloadTask(title, url, file);
        synchronized (tasks) {
            tasks.add(task);
        }
        new Thread(task, "DownloadTask").start();
        return task;
    }

    public static List<DownloadTask> getTasks() {
        synchronized (tasks) {
            // A copy is returned so callers can walk it without holding the lock while tasks are
            // added or removed.
            return new ArrayList<DownloadTask>(tasks);
        }
    }

    public static void remove(DownloadTask task) {
        task.stop();
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    public void stop() {
        // This only sets a flag. run() checks it after each chunk is read, so a stop takes effect
        // when the next chunk arrives and before that chunk is written.
        stopRequested = true;
    }

    @Override
    public void run() {
        if (!NetworkUtils.isConnected()) {
            status = STATUS_NO_NETWORK;
            return;
        }
        status = STATUS_CONNECTING;
        HttpURLConnection connection = null;
        long start = System.currentTimeMillis();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getContentLength() connects and returns -1 when the server sends no length.
            // totalSize then stays unknown and the percent stays at 0 until the end.
            totalSize = connection.getContentLength();
            progressState = 1;
            status = STATUS_DOWNLOADING;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (stopRequested) {
                        status = STATUS_STOPPED;
                        // Returning here still runs both finally blocks, so the streams are closed
                        // and the connection is dropped.
                        return;
                    }
                    out.write(buffer, 0, read);
                    downloadedSize += read;
                    // Held to at least 1 ms so the speed never divides by zero on a very fast
                    // first chunk; for example, 512000 bytes after 2000 ms gives 256000 bytes per
                    // second.
                    long elapsed = Math.max(1L, System.currentTimeMillis() - start);
                    speed = downloadedSize * 1000L / elapsed;
                    if (totalSize > 0) {
                        // The multiplication comes before the division so integer division still
                        // yields whole percents: 4096 of 8192 bytes gives 409600 / 8192 = 50.
                        progressPercent = (int) (downloadedSize * 100 / totalSize);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            progressPercent = 100;
            progressState = 2;
            status = STATUS_DONE;
        } catch (IOException e) {
            Logger.warn("DownloadTask", "download failed: " + e.getMessage());
            // The network is checked again so that a failure caused by a lost connection shows as
            // no network rather than as a plain failure.
            status = NetworkUtils.isConnected() ? STATUS_FAILED : STATUS_NO_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
