package com.arcsoft.closeli.discovery;

import android.view.View;

/** The camera took the QR code: on to waiting for it. */
class RegisterClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    RegisterClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.goNextPage();
    }
}
