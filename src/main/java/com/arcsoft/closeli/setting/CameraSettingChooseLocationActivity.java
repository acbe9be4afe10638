/*
 * Lets the user type the address for one camera schedule and commits it. onCreate reads the camera
 * id and schedule type from the intent and pre-fills the address from the geofence already stored
 * for the camera. Save checks the text and then runs save(), which makes the server call off the
 * main thread. Only when that call returns 0 does it run storeGeofence, then returnResult, then
 * finish. srcId and scheduleType are set once in onCreate and read by every later step, and the
 * result is always set before finish so the caller receives it.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.geofence.GeofenceInfo;
import com.arcsoft.closeli.geofence.GeofenceManager;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

/**
 * Sets the location (geofence) that drives one schedule of a camera (src and ScheduleType
 * extras). Save turns this phone's location rule for that schedule on at the server and keeps the
 * address in the camera's geofence on the phone, then returns RESULT_OK with
 * ResultActionScheduleLocation and the address in Location. Leaving without saving returns the
 * same action with no address, so the schedule screen keeps what it shows or turns the location
 * off.
 */
public class CameraSettingChooseLocationActivity extends BaseActivity {
    /**
     * Keys both the server call in save() and the geofence read and written through
     * GeofenceManager.
     */
    String srcId;
    String scheduleType;
    EditText addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_choose_location);
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        // Read by getLbsType and storeGeofence; a missing extra leaves it null, which those
        // comparisons treat as no match.
        scheduleType = getIntent().getStringExtra("com.closeli.cotcloud.aws.ScheduleType");

        findViewById(R.id.choose_location_tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller gets RESULT_OK with a null
                // Location rather than a cancelled result.
                returnResult(null);
                finish();
            }
        });
        addressInput = (EditText) findViewById(R.id.choose_location_et_address);
        // Returns null when nothing is stored for the camera, and the field then starts empty.
        GeofenceInfo geofence = new GeofenceManager(this).getGeofence(srcId);
        if (geofence != null) {
            addressInput.setText(geofence.getAddress());
        }
        findViewById(R.id.choose_location_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and shows the toast
                // instead of saving.
                String address = addressInput.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    AppUtils.showToast(CameraSettingChooseLocationActivity.this, R.string.choose_location_address_empty);
                } else {
                    save(address);
                }
            }
        });
    }

    /** The server's type code of the schedule: "1" camera on/off, "3" alerts, "2" cloud recording. */
    private String getLbsType() {
        // The constant is on the left, so a null scheduleType compares false and falls through to
        // "1".
        if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(scheduleType)) {
            return "3";
        } else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(scheduleType)) {
            return "2";
        }
        return "1";
    }

    final void save(final String address) {
        final String clientId = DeviceManager.getDeviceId(this);
        // For example, model M and device id abc give the name "M(abc)".
        final String clientName = Build.MODEL + "(" + clientId + ")";
        final String lbsType = getLbsType();
        // Disabled so a second tap can't start a second request; onPostExecute enables it again
        // unless the screen is closing.
        findViewById(R.id.choose_location_btn_save).setEnabled(false);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The last argument true turns the rule on; onPostExecute treats 0 as success.
                return PurchaseManager.setLbsStatus(srcId, clientId, clientName, lbsType, true);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The task can end after the user has left, so views are not touched then.
                if (isFinishing()) {
                    return;
                }
                findViewById(R.id.choose_location_btn_save).setEnabled(true);
                // A null or nonzero result stores nothing and keeps the screen open for another
                // try.
                if (result == null || result.intValue() != 0) {
                    AppUtils.showToast(CameraSettingChooseLocationActivity.this, R.string.msg_18);
                    return;
                }
                // The address is stored on the phone only after the server accepted the rule.
                storeGeofence(address);
                returnResult(address);
                finish();
            }
        }.execute();
    }

    /** One geofence serves all of the camera's schedules: a new address keeps the others' flags. */
    private void storeGeofence(String address) {
        GeofenceManager manager = new GeofenceManager(this);
        GeofenceInfo old = manager.getGeofence(srcId);
        GeofenceInfo info = new GeofenceInfo(address);
        // The flags of the other schedules are copied over. For example, if the old geofence has
        // alerts on and this is the cloud recording schedule, the new one has both alerts and
        // recording on, with the new address.
        if (old != null) {
            info.setCameraOnOffEnabled(old.isCameraOnOffEnabled());
            info.setAlertEnabled(old.isAlertEnabled());
            info.setRecordingEnabled(old.isRecordingEnabled());
        }
        // Any other schedule type sets none of the three flags, so only the address changes.
        if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(scheduleType)) {
            info.setCameraOnOffEnabled(true);
        } else if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(scheduleType)) {
            info.setAlertEnabled(true);
        } else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(scheduleType)) {
            info.setRecordingEnabled(true);
        }
        manager.updateGeofence(srcId, info);
    }

    final void returnResult(String address) {
        // The action lets the caller tell this result apart from other screens' results.
        Intent intent = new Intent("com.closeli.cotcloud.aws.ResultActionScheduleLocation");
        intent.putExtra("com.closeli.cotcloud.aws.Location", address);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the result is set here; super.onKeyDown still handles the key and closes the
            // screen.
            returnResult(null);
        }
        return super.onKeyDown(keyCode, event);
    }
}
