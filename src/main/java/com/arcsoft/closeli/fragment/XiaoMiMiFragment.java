package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.closeli.cotcloud.aws.R;

/** The "xiao_mi_mi" page of the drawer, shown in the builds that have that menu entry. */
public class XiaoMiMiFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "xiao_mi_mi";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_xiao_mi_mi;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        addText(content, getString(R.string.xiao_mi_mi_intro));
    }
}
