package com.arcsoft.ipcameratablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Test helper for the tablet tests: the dialogs a screen itself shows. */
final class TabletTestSupport {

    private TabletTestSupport() {
    }

    /**
     * The last dialog on screen that this activity opened, or null. Other screens' work that is
     * still under way from earlier tests may open dialogs of its own at any time.
     */
    static AlertDialog latestDialogOf(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialog.isShowing() && dialog instanceof AlertDialog) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
