package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** Closes the security choice; a hidden network without one is open. */
class SecurityCancelListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;

    SecurityCancelListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.page.dialog = null;
    }
}
