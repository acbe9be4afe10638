package com.arcsoft.closeli.account;

/**
 * Receives the result of a password change on the main thread: 0 on success, 30040 when the old
 * password is wrong, else the cloud's error code.
 */
public interface PasswordChangeCallback {
    void onResult(int status);
}
