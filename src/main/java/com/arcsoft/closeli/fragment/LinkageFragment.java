package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * The linkage page of the home-page builds: the place's linkages (rules that let one device act on
 * another), or its scenes when the top bar's scene toggle is on. The listener hears how many more
 * linkages may be added.
 */
public class LinkageFragment extends MainFragment {
    /** Linkages an account may have. */
    static final int LINKAGE_LIMIT = 10;

    private LinkageListener listener;
    private int linkageCount = 0;
    private TextView linkageView;
    private TextView sceneView;

    @Override
    public String getFragmentId() {
        return "myLinkage";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_linkage;
    }

    public void setListener(LinkageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        linkageView = addText(content, getString(R.string.linkages_none));
        sceneView = addText(content, getString(R.string.scenes_none));
        sceneView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onLimitCountChanged(LINKAGE_LIMIT - linkageCount);
        }
    }

    public void showSceneList() {
        if (linkageView != null) {
            linkageView.setVisibility(View.GONE);
            sceneView.setVisibility(View.VISIBLE);
        }
    }
}
