package com.arcsoft.closeli;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.arcsoft.closeli.callback.SplashCallback;
import com.arcsoft.setup.controller.SetupController;

/**
 * The splash page shown at start when nobody is logged in: it shows the splash view for a moment,
 * then tells its host that it is done, so the host can route to the tutorial, the main screen or
 * the login screen. Back or tearing the page down cancels the pending hand-over.
 */
public class SplashViewController extends SetupController {
    private static final long SPLASH_TIME = 1000;

    private final SplashCallback callback;
    private final Handler handler = new Handler();
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                callback.onSplashFinished(SplashViewController.this);
            }
        }
    };

    public SplashViewController(Activity activity, View rootView, SplashCallback callback) {
        super(activity, rootView);
        this.callback = callback;
    }

    @Override
    protected void onCreate() {
        handler.postDelayed(finishTask, SPLASH_TIME);
    }

    @Override
    protected boolean onBackPressed() {
        // The host leaves by its default back handling; the splash must not route afterwards.
        handler.removeCallbacks(finishTask);
        return false;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(finishTask);
    }
}
