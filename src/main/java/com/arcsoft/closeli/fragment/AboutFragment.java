package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

/** The about page: the app's name and version. */
public class AboutFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "about";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_about;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        addText(content, AppUtils.getAppName(getActivity()));
        addText(content, getString(R.string.about_version, AppUtils.getAppVersion(getActivity())));
    }
}
