package com.arcsoft.closeli.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Work off the main thread with its result handed back on the main thread. execute runs
 * onPreExecute on the caller's thread, doInBackground on a shared pool thread (tasks run side by
 * side), then onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BackgroundTask");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;
    /** True from execute until the task is cancelled or its result is handed back. */
    public volatile boolean running = false;
    private Future<?> future;

    protected abstract Result doInBackground(Params... params);

    /** Runs on the caller's thread before the background work starts. */
    protected void onPreExecute() {
    }

    /** Runs on the main thread with doInBackground's result. */
    protected void onPostExecute(Result result) {
    }

    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        running = true;
        onPreExecute();
        future = POOL.submit(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            running = false;
                        }
                    });
                    throw e;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    /** Drops the result; with mayInterrupt the background thread is interrupted too. */
    public final boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        running = false;
        return future == null || future.cancel(mayInterrupt);
    }
}
