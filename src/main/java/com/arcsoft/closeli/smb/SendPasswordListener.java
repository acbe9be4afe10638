package com.arcsoft.closeli.smb;

/**
 * Receives, on the main thread, the result of sending the password by SMS (0 sent; 30003 unknown account).
 */
public interface SendPasswordListener {
    void onResult(int responseCode);
}
