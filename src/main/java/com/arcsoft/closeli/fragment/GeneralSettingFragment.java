/*
 * Shows the app's version in a text row and adds a button that clears the app cache and then
 * confirms with a toast.
 */
package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.CacheCleaner;
import com.closeli.cotcloud.aws.R;

/** The settings page of the top bar's settings button: the app's version and clearing its cache. */
public class GeneralSettingFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "generalsetting";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_settings;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        // The version text from AppUtils fills the format argument of about_version.
        addText(content, getString(R.string.about_version, AppUtils.getAppVersion(getActivity())));
        addButton(content, R.string.settings_clear_cache, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's context, not getActivity. The clear runs on the click
                // thread, so the toast appears only after clear returns.
                CacheCleaner.clear(v.getContext());
                AppUtils.showToast(v.getContext(), R.string.settings_cache_cleared);
            }
        });
    }
}
