package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** Cancel on the open-network question: the password is typed after all. */
class SetUpHorizontalPage$7$1 implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage$7 listener;

    SetUpHorizontalPage$7$1(SetUpHorizontalPage$7 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.listener.page.wifiPasswordEdit.requestFocus();
    }
}
