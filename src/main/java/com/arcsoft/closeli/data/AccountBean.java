package com.arcsoft.closeli.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account as the cloud reports it: user name, phone number, tokens, unified id,
 * newsletter choice and VIP number. It is built from the account data the cloud client keeps
 * (a JSON object with the keys below); a plain string that is not JSON is taken as the user name.
 */
public class AccountBean {
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_SHORT_TOKEN = "shortToken";
    public static final String KEY_CLOUD_TOKEN = "cloudToken";
    public static final String KEY_UNIFIED_ID = "unifiedId";
    public static final String KEY_SUBSCRIBE_NEWSLETTERS = "subscribeNewsletters";
    public static final String KEY_VIP_NUMBER = "vipNumber";

    private String username = "";
    private String password;
    private String phoneNumber = "";
    private String shortToken = "";
    private String cloudToken = "";
    private String unifiedId = "";
    private int subscribeNewsletters;
    private String vipNumber = "";

    public AccountBean(String accountData, String password) {
        this.password = password;
        if (TextUtils.isEmpty(accountData)) {
            return;
        }
        String data = accountData.trim();
        if (!data.startsWith("{")) {
            username = data;
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            username = json.optString(KEY_USERNAME, "");
            phoneNumber = json.optString(KEY_PHONE_NUMBER, "");
            shortToken = json.optString(KEY_SHORT_TOKEN, "");
            cloudToken = json.optString(KEY_CLOUD_TOKEN, "");
            unifiedId = json.optString(KEY_UNIFIED_ID, "");
            subscribeNewsletters = json.optInt(KEY_SUBSCRIBE_NEWSLETTERS, 0);
            vipNumber = json.optString(KEY_VIP_NUMBER, "");
        } catch (JSONException e) {
            username = data;
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getShortToken() {
        return shortToken;
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public String getUnifiedId() {
        return unifiedId;
    }

    public int getSubscribeNewsletters() {
        return subscribeNewsletters;
    }

    public String getVipNumber() {
        return vipNumber;
    }
}
