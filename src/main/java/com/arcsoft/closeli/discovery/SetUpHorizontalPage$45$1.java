package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** OK on the time zone failure: the camera is added all the same, so the setup closes. */
class SetUpHorizontalPage$45$1 implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage$45 callback;

    SetUpHorizontalPage$45$1(SetUpHorizontalPage$45 callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.callback.page.dialog = null;
        if (!this.callback.page.finishing) {
            this.callback.page.finishing = true;
            this.callback.page.activity.finish();
        }
    }
}
