package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** OK on the open-network question: on to the QR code without a password. */
class SetUpHorizontalPage$7$2 implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage$7 listener;

    SetUpHorizontalPage$7$2(SetUpHorizontalPage$7 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.listener.page.goNextPage();
    }
}
