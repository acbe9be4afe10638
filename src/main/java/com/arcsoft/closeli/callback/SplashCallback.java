package com.arcsoft.closeli.callback;

import com.arcsoft.setup.controller.SetupController;

/** Told by the splash page when it has done its part, so the host can route onwards. */
public interface SplashCallback {
    void onSplashFinished(SetupController controller);
}
