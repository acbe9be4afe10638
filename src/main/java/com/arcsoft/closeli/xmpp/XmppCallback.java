package com.arcsoft.closeli.xmpp;

/**
 * Receives a camera's answer to a message sent by XmppClient, on the main thread.
 */
public interface XmppCallback {
    void onResponse(String srcId, XmppMessage request, XmppResponse response);
}
