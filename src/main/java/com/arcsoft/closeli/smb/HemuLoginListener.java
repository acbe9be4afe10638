package com.arcsoft.closeli.smb;

/**
 * Receives the result of a store login (AccountService.hemuLogin) on the main thread.
 */
public interface HemuLoginListener {
    void onLoginResult(HemuLoginResult result);
}
