package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** OK on the result dialog: on to the next screen. */
class ResultOkListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;

    ResultOkListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.page.dialog = null;
        this.page.openNextActivity();
    }
}
