package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** The security picked for the hidden network shows on its row and goes into the QR code. */
class SecurityChoiceListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;
    final SecurityAdapter adapter;

    SecurityChoiceListener(SetUpHorizontalPage page, SecurityAdapter adapter) {
        this.page = page;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.page.hiddenWifiText.setText(this.adapter.getSecurityName(which));
    }
}
