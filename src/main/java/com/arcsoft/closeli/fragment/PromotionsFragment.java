package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.closeli.cotcloud.aws.R;

/** The "promotions" page of the drawer, shown in the builds that have that menu entry. */
public class PromotionsFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "promotions";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_promotions;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        addText(content, getString(R.string.promotions_none));
    }
}
