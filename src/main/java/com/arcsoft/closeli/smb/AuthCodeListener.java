package com.arcsoft.closeli.smb;

/**
 * Receives, on the main thread, the result of the check code confirmation (0: this phone is authorised; 30008 wrong code, 30007 expired).
 */
public interface AuthCodeListener {
    void onResult(int responseCode);
}
