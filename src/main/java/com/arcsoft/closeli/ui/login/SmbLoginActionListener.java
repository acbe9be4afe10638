package com.arcsoft.closeli.ui.login;

/**
 * The account actions that the login screen's code panels ask for: send a code (for the panel
 * tagged "Register" to sign up, else to reset the password), sign up with a code, and set a new
 * password with a code.
 */
public interface SmbLoginActionListener {
    void requestCode(String account, String captcha, String panelTag);

    void register(String account, String password, String code);

    void resetPassword(String account, String password, String code);
}
