/*
 * After each edit, filters the suggestions by the whole new text; the two other callbacks do
 * nothing.
 */
package com.arcsoft.closeli.discovery;

import android.text.Editable;
import android.text.TextWatcher;

import com.arcsoft.closeli.AppConfig;

/** The names used before are filtered by what is typed. */
class WifiNameTextWatcher implements TextWatcher {
    final SetUpHorizontalPage page;

    WifiNameTextWatcher(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Until the page has built both the adapter and the list, edits such as a setText are
        // ignored.
        if (AppConfig.wifiNameHistoryEnabled && this.page.wifiNameAdapter != null && this.page.wifiNameList != null) {
            this.page.filterWifiNames(s.toString());
        }
    }
}
