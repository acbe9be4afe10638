package com.arcsoft.closeli.smb;

import com.arcsoft.esd.Ret_CourseInfo;

/**
 * The result of a phone-number login: the cloud's answer (ret 0 on success, 30009 wrong password,
 * 30003 unknown account, 30016 this phone not authorised yet) and the account and password tried.
 */
public class LoginResult {
    private final Ret_CourseInfo response;
    private final String account;
    private final String password;

    public LoginResult(Ret_CourseInfo response, String account, String password) {
        this.response = response;
        this.account = account;
        this.password = password;
    }

    public Ret_CourseInfo getResponse() {
        return response;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
