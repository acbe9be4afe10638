package com.arcsoft.closeli;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands pushed messages on to the screens that listen for them. The message clients post each
 * message they receive; every registered GcmListener gets it on the main thread, in the order the
 * listeners registered.
 */
public class EventHub {
    private static EventHub instance;

    private final CopyOnWriteArrayList<GcmListener> listeners = new CopyOnWriteArrayList<GcmListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventHub getInstance() {
        if (instance == null) {
            instance = new EventHub();
        }
        return instance;
    }

    public void register(GcmListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(GcmListener listener) {
        listeners.remove(listener);
    }

    /** Delivers the message to each listener registered when it is dispatched. */
    public void post(final Object message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (GcmListener listener : listeners) {
                    listener.handleCallback(message);
                }
            }
        });
    }
}
