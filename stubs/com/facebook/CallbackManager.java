package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager (the SDK cannot be had here): it hands an
 * activity result to the callback registered for its request code. Sign-in and sharing screens of
 * the stand-in answer through it with the result code the activity returned.
 */
public interface CallbackManager {

    /** Hands an activity result on; true when a callback took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Registers the callback for one request code. */
    void registerCallback(int requestCode, Callback callback);

    /** Receives one activity result. */
    interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback = callbacks.get(Integer.valueOf(requestCode));
                    if (callback == null) {
                        return false;
                    }
                    callback.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(Integer.valueOf(requestCode), callback);
                }
            };
        }
    }
}
