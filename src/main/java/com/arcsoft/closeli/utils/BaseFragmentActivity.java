package com.arcsoft.closeli.utils;

import android.support.v4.app.FragmentActivity;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.fragment.MainFragment;

/**
 * Base of the activities whose content is a main fragment that the menu swaps. By default the
 * fragment fills the whole window; the drawer screen puts it in its own content area. It also
 * reports its lifecycle to the application's activity monitor.
 */
public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onStart() {
        super.onStart();
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityStopped(this);
        }
        super.onStop();
    }

    /** Shows the fragment in place of the current content. */
    public void switchFragment(MainFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** Takes the fragment away again, back to the activity's own content. */
    public void restoreDefaultFragment(MainFragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
