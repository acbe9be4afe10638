package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.closeli.cotcloud.aws.R;

/**
 * The system notices page. The drawer screen binds its top bar to the page: a tap on the bar
 * while the page shows scrolls the notices back to the top.
 */
public class SystemNoticeFragment extends MainFragment {
    private View topBar;

    @Override
    public String getFragmentId() {
        return "hemu_system_notice";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_system_notice;
    }

    public void bindTopBar(View topBar) {
        this.topBar = topBar;
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getView();
                if (isAdded() && view instanceof ScrollView) {
                    ((ScrollView) view).smoothScrollTo(0, 0);
                }
            }
        });
    }

    public View getTopBar() {
        return topBar;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        addText(content, getString(R.string.system_notice_none));
    }
}
