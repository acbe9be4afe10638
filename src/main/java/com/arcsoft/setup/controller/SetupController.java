package com.arcsoft.setup.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

/**
 * A page: a part of an activity's screen with its own logic, driven by the host activity. The
 * host calls init once, then passes its lifecycle on (resume, pause, release, or the hook methods
 * directly where the page makes them public); subclasses override the on... hooks.
 */
public class SetupController {
    public final Activity activity;
    protected final View rootView;

    private boolean created = false;
    private boolean destroyed = false;

    public SetupController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    /** Builds the page: runs onCreate the first time only. */
    public void init() {
        if (!created) {
            created = true;
            onCreate();
        }
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    /** Tears the page down: runs onDestroy once. */
    public void release() {
        if (!destroyed) {
            destroyed = true;
            onDestroy();
        }
    }

    /** True when the page used the back key. */
    public boolean handleBack() {
        return onBackPressed();
    }

    protected void onCreate() {
    }

    public void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean onBackPressed() {
        return false;
    }

    public Activity getActivity() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    /** The intent that started the host activity. */
    public Intent getIntent() {
        return activity.getIntent();
    }

    public int getColor(int resId) {
        return activity.getResources().getColor(resId);
    }

    /** True once the page is torn down or its activity is finishing. */
    public boolean isFinishing() {
        return destroyed || activity.isFinishing();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return activity.getString(resId, formatArgs);
    }
}
