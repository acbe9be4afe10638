package com.arcsoft.closeli.smb;

/**
 * Receives, on the main thread, the result of sending a check code (0 sent; 30003 unknown account, 30017 phone already authorised).
 */
public interface SendCodeListener {
    void onResult(int responseCode);
}
