package com.arcsoft.closeli.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.esd.LeCam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the preview pictures of the cameras a main page shows: the picture saved last time
 * first (thumbnailcache true), then a fresh one from the camera's stream. Each result is the
 * GetDevicePreview broadcast (src, path, OperationResult, thumbnailcache). Requests queue up
 * while paused and are dropped when stopped.
 */
public class PreviewController {
    private static final String TAG = "PreviewController";
    /** How long a camera's stream is given to deliver a picture, in milliseconds. */
    private static final long FRAME_WAIT = 1500;
    private static final long FRAME_POLL = 250;

    private final Context context;
    private final File cacheDir;
    private final HandlerThread thread;
    private final Handler worker;
    private final Map<String, CameraInfo> pending = new LinkedHashMap<String, CameraInfo>();
    private volatile boolean running = true;
    private boolean stopped;

    public PreviewController(Activity activity) {
        context = activity.getApplicationContext();
        cacheDir = new File(context.getCacheDir(), "previews");
        thread = new HandlerThread(TAG);
        thread.setDaemon(true);
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /** Asks for the previews of these cameras (the values are the pictures the page shows now). */
    public void requestPreviews(Map<CameraInfo, ?> cameras) {
        synchronized (pending) {
            for (CameraInfo camera : cameras.keySet()) {
                pending.put(camera.getSrcId(), camera);
            }
        }
        schedule();
    }

    /** Drops a camera's pending request and its saved picture. */
    public void removePreview(String srcId) {
        synchronized (pending) {
            pending.remove(srcId);
        }
        File file = previewFile(srcId);
        if (file.exists() && !file.delete()) {
            Logger.warn(TAG, "cannot delete " + file);
        }
    }

    /** Goes on fetching (after pause or stop). */
    public void start() {
        synchronized (pending) {
            stopped = false;
        }
        running = true;
        schedule();
    }

    /** Holds the requests until start(). */
    public void pause() {
        running = false;
    }

    /** Stops fetching and drops the requests. */
    public void stop() {
        running = false;
        synchronized (pending) {
            stopped = true;
            pending.clear();
        }
    }

    /** Stops for good and ends the worker thread, when the page is closed. */
    public void release() {
        stop();
        thread.quit();
    }

    private void schedule() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        });
    }

    private void drain() {
        while (running) {
            CameraInfo camera;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return;
                }
                String first = pending.keySet().iterator().next();
                camera = pending.remove(first);
            }
            fetch(camera);
        }
    }

    private void fetch(CameraInfo camera) {
        String srcId = camera.getSrcId();
        File file = previewFile(srcId);
        if (file.exists()) {
            report(srcId, file.getAbsolutePath(), true, true);
        }
        byte[] picture = null;
        int streamId = LeCam.openStream(srcId);
        if (streamId >= 0) {
            long deadline = System.currentTimeMillis() + FRAME_WAIT;
            while (picture == null && running && System.currentTimeMillis() < deadline) {
                picture = LeCam.readFrame(streamId);
                if (picture == null) {
                    try {
                        Thread.sleep(FRAME_POLL);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            LeCam.closeStream(streamId);
        }
        if (picture == null && !running) {
            synchronized (pending) {
                if (!stopped && !pending.containsKey(srcId)) {
                    pending.put(srcId, camera);
                }
            }
            return;
        }
        if (picture != null && save(file, picture)) {
            report(srcId, file.getAbsolutePath(), true, false);
        } else {
            report(srcId, null, false, false);
        }
    }

    private File previewFile(String srcId) {
        return new File(cacheDir, srcId.replaceAll("[^A-Za-z0-9_.-]", "_") + ".jpg");
    }

    private boolean save(File file, byte[] picture) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(picture);
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "cannot save " + file + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.warn(TAG, "cannot close " + file);
                }
            }
        }
    }

    private void report(String srcId, String path, boolean success, boolean cached) {
        Intent intent = new Intent("com.closeli.cotcloud.aws.GetDevicePreview");
        intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
        intent.putExtra("com.closeli.cotcloud.aws.OperationResult", success);
        intent.putExtra("com.closeli.cotcloud.aws.thumbnailcache", cached);
        if (path != null) {
            intent.putExtra("com.closeli.cotcloud.aws.path", path);
        }
        context.sendBroadcast(intent);
    }
}
