package com.arcsoft.closeli;

/**
 * Told by the EventHub when a pushed message (XMPP or push notification) arrives; called on the
 * main thread.
 */
public interface GcmListener {
    void handleCallback(Object message);
}
