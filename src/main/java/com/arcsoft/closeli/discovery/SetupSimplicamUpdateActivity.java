/*
 * Lets the user send a firmware update to a camera just added, or skip it with Later; both paths
 * end on the main screen. Update looks the camera up in CameraManager's list by its source id and
 * then runs CameraCheckClient.updateFirmware off the UI thread behind a progress dialog. When that
 * finishes, the result is shown as a toast. progressDialog is shared by the update's callback and
 * onDestroy, and whichever runs first dismisses it and sets it to null.
 */
package com.arcsoft.closeli.discovery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.DrawerMainActivity;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

/**
 * A camera just added must take a firmware update before use (extra src). Update sends it the
 * update and tells how it went; either way the main screen follows. The message area takes the
 * width the setup page measured (extra UpgradeShowAreaWidth, in pixels) when one is given.
 */
public class SetupSimplicamUpdateActivity extends BaseActivity {
    /**
     * The id from the intent, used both for the message and for the lookup; it is null when the
     * extra is absent.
     */
    private String srcId;
    /**
     * Non-null only while an update is running.
     */
    private ProgressDialog progressDialog;
    /**
     * Makes finish run at most once, even if openMainScreen is reached twice, for example by Later
     * and then the update's callback.
     */
    private boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_update);
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        // A missing extra gives 0, so the layout's own width stays in place.
        int width = getIntent().getIntExtra("com.closeli.cotcloud.aws.UpgradeShowAreaWidth", 0);
        View area = findViewById(R.id.setup_update_area);
        if (width > 0) {
            ViewGroup.LayoutParams params = area.getLayoutParams();
            params.width = width;
            // Assigning the params again asks for a new layout pass; changing the width field
            // alone would not take effect.
            area.setLayoutParams(params);
        }
        ((TextView) findViewById(R.id.setup_update_tv_message)).setText(getString(R.string.setup_update_message, srcId));
        findViewById(R.id.setup_update_btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });
        findViewById(R.id.setup_update_btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainScreen();
            }
        });
    }

    /**
     * Matches ignoring case, so "ab12" finds a camera with "AB12". A null srcId matches no camera,
     * because equalsIgnoreCase(null) is false.
     */
    private CameraInfo findCamera() {
        for (CameraInfo camera : CameraManager.getInstance().getCameraList()) {
            if (camera.getSrcId() != null && camera.getSrcId().equalsIgnoreCase(srcId)) {
                return camera;
            }
        }
        // When no camera matches, the result is a new CameraInfo carrying the CloudService user
        // name, Integer.MAX_VALUE and the source id.
        CameraInfo camera = new CameraInfo(CloudService.username, Integer.MAX_VALUE);
        camera.setSrcId(srcId);
        return camera;
    }

    private void startUpdate() {
        // The dialog is indeterminate and cannot be cancelled, so Back does not close it; it lasts
        // until onPostExecute or onDestroy.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.updating), true, false);
        // The lookup runs on the UI thread, so the background work reads only this final local.
        final CameraInfo camera = findCamera();
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return Boolean.valueOf(CameraCheckClient.updateFirmware(camera));
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // onDestroy may already have dismissed the dialog and cleared the field.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AppUtils.showToast(SetupSimplicamUpdateActivity.this,
                        done.booleanValue() ? R.string.update_success_desc : R.string.update_camera_failed);
                openMainScreen();
            }
        }.execute();
    }

    private void openMainScreen() {
        // A phone gets DrawerMainActivity from this package's parent; any other device gets the
        // class of the same name in the other package.
        Intent intent = new Intent(this, AppUtils.isPhone(this)
                ? DrawerMainActivity.class : com.arcsoft.ipcameratablet.DrawerMainActivity.class);
        // CLEAR_TOP brings an existing main screen forward and closes the activities above it in
        // the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (!finishing) {
            finishing = true;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here so its window does not outlive the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
