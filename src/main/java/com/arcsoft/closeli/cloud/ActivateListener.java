package com.arcsoft.closeli.cloud;

/**
 * Receives the result of sending an activation mail, on the main thread: 0 sent, 11226 the
 * account is already active, else the cloud's error code.
 */
public interface ActivateListener {
    void onResult(int code);
}
