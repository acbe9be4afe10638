package com.arcsoft.closeli.hemu;

/**
 * The store (business) session signed in by AccountService.hemuLogin: the store, the user and
 * the session id that store calls send as their token.
 */
public class HemuSession {
    private static String storeId;
    private static String storeCode;
    private static String storeName;
    private static String userName;
    private static String displayName;
    private static String sessionId;
    private static HemuPrivileges privileges;

    private HemuSession() {
    }

    public static synchronized void setStoreId(String id) {
        storeId = id;
    }

    public static synchronized String getStoreId() {
        return storeId;
    }

    public static synchronized String getStoreCode() {
        return storeCode;
    }

    public static synchronized String getStoreName() {
        return storeName;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static synchronized void setDisplayName(String name) {
        displayName = name;
    }

    public static synchronized void setSessionId(String id) {
        sessionId = id;
    }

    /** The session id, which store calls send as their token. */
    public static synchronized String getToken() {
        return sessionId;
    }

    public static synchronized void setPrivileges(HemuPrivileges granted) {
        privileges = granted;
    }

    /** The privileges of the store login, or null without one. */
    public static synchronized HemuPrivileges getPrivileges() {
        return privileges;
    }
}
