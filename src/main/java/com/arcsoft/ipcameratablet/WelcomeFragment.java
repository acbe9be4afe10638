package com.arcsoft.ipcameratablet;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.arcsoft.closeli.fragment.MainFragment;
import com.closeli.cotcloud.aws.R;

/**
 * The help page of the tablet drawer's help button: the app's guide, all of its pages in one
 * column. Back returns to the cameras.
 */
public class WelcomeFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "welcome";
    }

    @Override
    public Object getTitleValue() {
        return R.string.main_get_help;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        String[] pages = getResources().getStringArray(R.array.guide_pages);
        for (int i = 0; i < pages.length; i++) {
            addText(content, getString(R.string.guide_page_number, i + 1, pages.length) + "  " + pages[i]);
        }
    }
}
