package com.arcsoft.closeli.smb;

/**
 * Receives the result of a phone-number login (AccountService.login) on the main thread.
 */
public interface CloudLoginListener {
    void onLoginResult(LoginResult result);
}
