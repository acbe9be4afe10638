package com.arcsoft.closeli.discovery;

import android.view.View;

/** Explains that the camera cannot join a 5 GHz network. */
class Connect5gClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    Connect5gClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.show5GTipDialog();
    }
}
