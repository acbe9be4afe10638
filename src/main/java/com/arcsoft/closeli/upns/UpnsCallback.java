package com.arcsoft.closeli.upns;

/**
 * Receives the result of a UpnsManager call on the main thread: 0 on success, and the value read.
 */
public interface UpnsCallback {
    void onResult(int errCode, Object result);
}
