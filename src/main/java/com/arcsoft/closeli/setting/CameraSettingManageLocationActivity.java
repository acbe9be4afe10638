/*
 * Manages the enabled location rules passed in for one camera. onCreate keeps only non-null
 * enabled entries from the LBSStatusList extra. A tap toggles selectedPosition and enables Delete.
 * disableLocation asks the server to turn the selected rule off and removes it from the list only
 * on success. The title tap and Back both return the address read at start, so deleting entries
 * here does not change it.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arcsoft.closeli.data.LBSStatusInfo;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * The geofence locations that phones have set for one camera (LBSStatusList extra). A tap selects a
 * location; Delete turns it off on the server and drops it from the list. Leaving returns
 * ResultActionScheduleLocation with the address the screen was opened with.
 */
public class CameraSettingManageLocationActivity extends BaseActivity {
	ArrayList<LBSStatusInfo> locationList = new ArrayList<LBSStatusInfo>();
	/**
	 * -1 means no row is selected; Delete is enabled only when it is 0 or more.
	 */
	int selectedPosition = -1;
	private String srcId;
	private String address;
	private LocationListAdapter adapter;
	private View deleteButton;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting_manage_location);
		srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
		// Read from the extra named "address" and returned by returnResult without change.
		address = getIntent().getStringExtra("address");
		ArrayList<LBSStatusInfo> list = (ArrayList<LBSStatusInfo>) getIntent().getSerializableExtra("com.closeli.cotcloud.aws.LBSStatusList");
		if (list != null) {
			for (LBSStatusInfo info : list) {
				// Null and disabled entries are dropped, so only active rules are listed.
				if (info != null && info.isEnabled()) {
					locationList.add(info);
				}
			}
		}

		findViewById(R.id.manage_location_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.manage_location_lv_locations);
		adapter = new LocationListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected row again clears the selection. For example, tapping row 2
				// twice leaves -1 and Delete disabled.
				selectedPosition = selectedPosition == position ? -1 : position;
				deleteButton.setEnabled(selectedPosition >= 0);
				adapter.notifyDataSetChanged();
			}
		});
		deleteButton = findViewById(R.id.manage_location_btn_delete);
		deleteButton.setEnabled(false);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bounds check guards against a position that no longer points into the list.
				if (selectedPosition >= 0 && selectedPosition < locationList.size()) {
					disableLocation(locationList.get(selectedPosition));
				}
			}
		});
	}

	private void disableLocation(final LBSStatusInfo info) {
		// Disabled while the request runs so the same rule isn't sent twice.
		deleteButton.setEnabled(false);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// The entry's own client id, client name and type identify the rule on the server;
				// false turns it off.
				return PurchaseManager.setLbsStatus(srcId, info.getClientDevId(), info.getClientDevName(),
						info.getLbsType(), false);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (isFinishing()) {
					return;
				}
				// 0 means the server turned the location off.
				if (result != null && result.intValue() == 0) {
					info.setEnabled(false);
					// Removing a row shifts the positions after it, so the selection is cleared
					// and Delete stays disabled.
					locationList.remove(info);
					selectedPosition = -1;
					adapter.notifyDataSetChanged();
				} else {
					// On failure the selection is kept and Delete is enabled again, so the user
					// can retry.
					deleteButton.setEnabled(true);
					AppUtils.showToast(CameraSettingManageLocationActivity.this, R.string.msg_18);
				}
			}
		}.execute();
	}

	final void returnResult() {
		Intent intent = new Intent("com.closeli.cotcloud.aws.ResultActionScheduleLocation");
		// Always the address the screen was opened with.
		intent.putExtra("com.closeli.cotcloud.aws.Location", address);
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the result is set here; super.onKeyDown still handles the key.
			returnResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
