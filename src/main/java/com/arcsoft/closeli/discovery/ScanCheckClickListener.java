package com.arcsoft.closeli.discovery;

import android.view.View;
import android.widget.CheckBox;

import com.arcsoft.closeli.utils.PreferenceStore;

/** "Don't show again" on the QR scanning tips: the tips stay away while it is checked. */
class ScanCheckClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;
    final CheckBox checkBox;

    ScanCheckClickListener(SetUpHorizontalPage page, CheckBox checkBox) {
        this.page = page;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore.getInstance(this.page.activity, "GeneralInfo")
                .putBoolean("ShowScantip", !this.checkBox.isChecked()).commit();
    }
}
