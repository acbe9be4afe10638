package com.arcsoft.closeli.setting;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Narrows the time zone list to the text typed so far.
 */
class CameraSettingTimezoneEditActivity$3 implements TextWatcher {
    final CameraSettingTimezoneEditActivity activity;
    final TimezoneListAdapter adapter;

    CameraSettingTimezoneEditActivity$3(CameraSettingTimezoneEditActivity activity, TimezoneListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.adapter.getFilter().filter(s.toString().trim());
    }
}
