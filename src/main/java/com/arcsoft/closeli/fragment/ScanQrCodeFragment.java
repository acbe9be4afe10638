package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.closeli.cotcloud.aws.R;

/** The "scanqrcode" page of the drawer, shown in the builds that have that menu entry. */
public class ScanQrCodeFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "scanqrcode";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_scan_qr_code;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        addText(content, getString(R.string.scan_qr_code_intro));
    }
}
