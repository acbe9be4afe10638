/*
 * Builds the settings screen from the tb_settings layout. onCreate wires the back and clear-cache
 * buttons and fills in the version label once. onResume re-reads the update fields from the
 * GeneralInfo store each time the screen comes to the front. This keeps the update row in line
 * with what the store holds at that moment.
 */
package com.arcsoft.ipcameratablet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.CacheCleaner;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

/**
 * The settings screen of the tablet drawer's settings button: the app's version, a newer release
 * when the last app check found one (kept in GeneralInfo by the check; Update offers it), and
 * clearing the app's cache.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tb_settings);

        findViewById(R.id.tb_settings_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tb_settings_tv_version)).setText(
                getString(R.string.about_version, AppUtils.getAppVersion(this)));

        findViewById(R.id.tb_settings_btn_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheCleaner.clear(getApplicationContext());
                AppUtils.showToast(SettingsActivity.this, R.string.settings_cache_cleared);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so a check that finished while this
        // screen was hidden shows up when it returns.
        showClientUpdate();
    }

    /** Shows the newer release the last app check kept, with its Update button. */
    private void showClientUpdate() {
        PreferenceStore store = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        final String version = store.getString("com.closeli.cotcloud.aws.ClientNewVersion", "");
        final String url = store.getString("com.closeli.cotcloud.aws.ClientUrl", "");
        final String checksum = store.getString("com.closeli.cotcloud.aws.ClientChecksum", "");
        final int urlType = store.getInt("com.closeli.cotcloud.aws.ClientUrlType", 0);
        View updateRow = findViewById(R.id.tb_settings_ll_update);
        // A missing or empty version hides the whole row; the url, checksum and url type are only
        // handed on to the update dialog.
        if (TextUtils.isEmpty(version)) {
            updateRow.setVisibility(View.GONE);
            return;
        }
        // Made visible explicitly because an earlier resume may have hidden the row.
        updateRow.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tb_settings_tv_update)).setText(
                getString(R.string.tb_settings_new_version, version));
        // A new listener is set on each resume, replacing the previous one.
        findViewById(R.id.tb_settings_btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are final locals read at resume, so the dialog gets what the store
                // held then, not at the moment of the tap.
                CameraCheckClient.showUpdateDialog(SettingsActivity.this, version, url, urlType, checksum, false);
            }
        });
    }
}
