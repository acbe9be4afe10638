/*
 * Edits which of a camera's motion regions are on. onCreate reads the regions, or an empty list if
 * the extra is missing, shows one checkable row per region, and checks each row from isEnabled.
 * save builds a new list that copies each region and takes its on state from the row check. It
 * sends the list through PurchaseManager and, on a 0 result, replaces regions before returning.
 * returnResult always sends the current regions, so leaving without a successful save hands back
 * the list the screen received.
 */
package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.xmpp.MotionRegionInfo;
import com.arcsoft.esd.SETTING_MotionRegionInfo;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * Switches a camera's motion detection regions (MotionRegionList extra) on and off. Save sends
 * the whole list as setting 44; once the camera takes it, the screen returns RESULT_OK with
 * ResultActionMotionRegion and the list. Leaving otherwise returns the list as it came.
 */
public class CameraSettingMotionRegionActivity extends BaseActivity {
    /**
     * The callback ignores answers whose key is not this value.
     */
    static final int SETTING_MOTION_REGIONS = 44;

    String srcId;
    ArrayList<MotionRegionInfo> regions;
    ListView regionList;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_motion_region);
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        regions = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.MotionRegionList");
        // A missing extra gives an empty screen, and Save then sends an empty list.
        if (regions == null) {
            regions = new ArrayList<MotionRegionInfo>();
        }

        findViewById(R.id.motion_region_tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                finish();
            }
        });
        String[] names = new String[regions.size()];
        for (int i = 0; i < names.length; i++) {
            // Each row is labelled with its region's id.
            names[i] = getString(R.string.motion_region_item, regions.get(i).getId());
        }
        regionList = (ListView) findViewById(R.id.motion_region_lv_regions);
        regionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        regionList.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_option_multiple_item, names));
        for (int i = 0; i < names.length; i++) {
            // Row i belongs to regions.get(i); save relies on the same order.
            regionList.setItemChecked(i, regions.get(i).isEnabled());
        }
        findViewById(R.id.motion_region_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    final void save() {
        final ArrayList<MotionRegionInfo> list = new ArrayList<MotionRegionInfo>();
        for (int i = 0; i < regions.size(); i++) {
            // Coordinates and sensitivity are copied as they are; only the last byte changes. For
            // example, a checked row gives 1 and an unchecked row gives 0.
            SETTING_MotionRegionInfo region = regions.get(i).toSettingInfo();
            list.add(new MotionRegionInfo(region.ID, region.left, region.top, region.right, region.bottom,
                    region.sensitivity, (byte) (regionList.isItemChecked(i) ? 1 : 0)));
        }
        // The dialog can't be cancelled and stays up until an answer with this key arrives.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, false);
        PurchaseManager.send(srcId, SETTING_MOTION_REGIONS, list, new PurchaseCallback() {
            @Override
            public void onResult(String deviceId, int type, int key, Object value, int result) {
                // Answers for other keys are ignored and leave the dialog open.
                if (isFinishing() || key != SETTING_MOTION_REGIONS) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (result == 0) {
                    // regions changes only after success, so a failed save still returns the
                    // original list.
                    regions = list;
                    returnResult();
                    finish();
                } else {
                    // On failure the checkboxes keep the user's edits, so Save can be tried again.
                    AppUtils.showToast(CameraSettingMotionRegionActivity.this, R.string.setting_failed);
                }
            }
        });
    }

    final void returnResult() {
        Intent intent = new Intent("com.closeli.cotcloud.aws.ResultActionMotionRegion");
        intent.putParcelableArrayListExtra("com.closeli.cotcloud.aws.MotionRegionList", regions);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the result is set here; super.onKeyDown still handles the key and closes the
            // screen.
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
