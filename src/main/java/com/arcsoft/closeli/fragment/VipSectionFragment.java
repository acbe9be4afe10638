/*
 * Builds one text row whose message depends on CloudService.isVip.
 */
package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.arcsoft.closeli.cloud.CloudService;
import com.closeli.cotcloud.aws.R;

/** The VIP page, in the menu of VIP accounts. */
public class VipSectionFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "vip_section";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_vip;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        // isVip is read each time the view is built, so the message follows the account's state at
        // that moment.
        addText(content, getString(CloudService.isVip() ? R.string.vip_section_available : R.string.vip_section_none));
    }
}
