package com.arcsoft.closeli.share;

import com.facebook.CallbackManager;

/**
 * The app's one link to the Facebook sign-in and share service: it holds the callback manager that
 * the share and sign-in screens register with and that activity results are handed to.
 */
public class FacebookShare {
    private static FacebookShare instance;

    private final CallbackManager callbackManager;

    private FacebookShare() {
        callbackManager = CallbackManager.Factory.create();
    }

    public static synchronized FacebookShare getInstance() {
        if (instance == null) {
            instance = new FacebookShare();
        }
        return instance;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
