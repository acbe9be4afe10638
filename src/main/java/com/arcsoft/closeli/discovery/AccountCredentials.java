package com.arcsoft.closeli.discovery;

/** The account a camera is told to report to. */
public class AccountCredentials {
    public final String username;
    public final String password;

    public AccountCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
