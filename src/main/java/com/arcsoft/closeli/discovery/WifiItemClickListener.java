/*
 * Handles a pick from the network list. The ssid is recorded as selectedWifi and put in the name
 * field with the cursor at the end. The password is cleared, the hidden-network box is unchecked,
 * the dialog is closed and the focus moves to the password field.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;
import android.widget.AdapterView;

import com.arcsoft.closeli.data.WifiEntry;

/** A network picked from the list fills the name field; its password is typed next. */
class WifiItemClickListener implements AdapterView.OnItemClickListener {
    final SetUpHorizontalPage page;

    WifiItemClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WifiEntry entry = (WifiEntry) parent.getItemAtPosition(position);
        if (entry == null) {
            // A null item is ignored and leaves the page as it was.
            return;
        }
        this.page.selectedWifi = entry.ssid;
        this.page.wifiNameEdit.setText(entry.ssid);
        this.page.wifiNameEdit.setSelection(entry.ssid.length());
        this.page.wifiPasswordEdit.setText("");
        if (this.page.hiddenWifiCheck != null && this.page.hiddenWifiCheck.isChecked()) {
            // performClick is used instead of setChecked so the box's own click handling runs as
            // well.
            this.page.hiddenWifiCheck.performClick();
        }
        if (this.page.dialog != null) {
            this.page.dialog.dismiss();
            this.page.dialog = null;
        }
        this.page.wifiPasswordEdit.requestFocus();
    }
}
