/*
 * Builds the about page from the app's name and version. When a newer release was saved in
 * GeneralInfo, it also adds that release's version and an Update button that opens the update
 * dialog with the saved details.
 */
package com.arcsoft.closeli.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

/**
 * The about page: the app's name and version, and a newer release when the last app check found
 * one (kept in GeneralInfo by the check; Update offers it).
 */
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
        PreferenceStore store = PreferenceStore.getInstance(getActivity().getApplicationContext(), "GeneralInfo");
        // Each value defaults to empty, or to 0 for the url type, when nothing was saved.
        final String version = store.getString("com.closeli.cotcloud.aws.ClientNewVersion", "");
        final String url = store.getString("com.closeli.cotcloud.aws.ClientUrl", "");
        final String checksum = store.getString("com.closeli.cotcloud.aws.ClientChecksum", "");
        final int urlType = store.getInt("com.closeli.cotcloud.aws.ClientUrlType", 0);
        // No saved version means no newer release, so the page ends after the name and version.
        if (TextUtils.isEmpty(version)) {
            return;
        }
        addText(content, getString(R.string.tb_settings_new_version, version));
        addButton(content, R.string.update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values read above are final so this listener can pass them on when the
                // button is tapped.
                CameraCheckClient.showUpdateDialog(getActivity(), version, url, urlType, checksum, false);
            }
        });
    }
}
