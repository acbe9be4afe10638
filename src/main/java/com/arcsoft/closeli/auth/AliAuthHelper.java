package com.arcsoft.closeli.auth;

import android.content.Context;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.cloud.CloudService;

/**
 * Makes sure a cloud session exists before account-bound work on the partner-login path: when
 * none is up, the session saved at the last sign-in is taken up again.
 */
public class AliAuthHelper {
    private AliAuthHelper() {
    }

    /** True when a session token is at hand afterwards. */
    public static boolean ensureLogin() {
        if (CloudService.getToken() != null) {
            return true;
        }
        Context context = IPCamApplication.getContext();
        if (context != null) {
            CloudService.loadToken(context);
        }
        return CloudService.getToken() != null;
    }
}
