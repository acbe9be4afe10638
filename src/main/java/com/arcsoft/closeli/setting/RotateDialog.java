/*
 * Shows the four angles as a single-choice list with no OK button. Tapping an angle other than the
 * confirmed one sends it at once, and the camera's acceptance closes the dialog with the new
 * angle. A failed reply moves the check back to the confirmed angle, so the list returns to what
 * the camera holds.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * Lets the user pick the image rotation (0, 90, 180 or 270 degrees). A picked angle is sent to the
 * camera as setting 23 and, once the camera accepts it, returned as RotateImageAngle. Cancel or
 * back returns no angle.
 */
public class RotateDialog extends SettingDialog {
	/**
	 * Row i of the list stands for ANGLES[i]; the labels built in onCreateView follow this order.
	 */
	static final int[] ANGLES = {0, 90, 180, 270};
	private String srcId;
	private int currentAngle;
	private int pendingAngle;
	private ListView angleList;

	public RotateDialog() {
		super();
	}

	public RotateDialog(SettingResultListener resultListener, FragmentActivity activity) {
		super(resultListener, activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			srcId = args.getString("com.closeli.cotcloud.aws.src");
			currentAngle = args.getInt("com.closeli.cotcloud.aws.RotateImageAngle", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setting_choice_dialog, container, false);
		((TextView) root.findViewById(R.id.setting_dialog_tv_title)).setText(R.string.camera_setting_rotate_image);
		root.findViewById(R.id.setting_dialog_tv_subtitle).setVisibility(View.GONE);
		root.findViewById(R.id.setting_dialog_lv_levels).setVisibility(View.GONE);
		root.findViewById(R.id.setting_dialog_btn_ok).setVisibility(View.GONE);

		String[] labels = new String[ANGLES.length];
		// A stored angle that is not in ANGLES, for example 45, leaves row 0 (no rotation)
		// checked.
		int checked = 0;
		for (int i = 0; i < ANGLES.length; i++) {
			// 0 shows the no-rotation label; every other angle is formatted as degrees, for
			// example 90.
			labels[i] = ANGLES[i] == 0 ? getString(R.string.schedule_none)
					: getString(R.string.camera_setting_degree, ANGLES[i]);
			if (ANGLES[i] == currentAngle) {
				checked = i;
			}
		}
		angleList = (ListView) root.findViewById(R.id.setting_dialog_lv_options);
		angleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		angleList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.setting_option_item, labels));
		angleList.setItemChecked(checked, true);
		angleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the confirmed angle sends nothing and leaves the dialog open.
				if (ANGLES[position] != currentAngle) {
					pendingAngle = ANGLES[position];
					sendSetting(srcId, 23, Integer.valueOf(pendingAngle));
				}
			}
		});
		root.findViewById(R.id.setting_dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult(new Bundle());
			}
		});
		return root;
	}

	@Override
	protected void onSettingResult(int type, boolean success) {
		super.onSettingResult(type, success);
		// Replies for other setting types are ignored here.
		if (type != 23) {
			return;
		}
		if (success) {
			// The angle is committed only after the camera accepts it, and the result carries it
			// with the src.
			currentAngle = pendingAngle;
			Bundle bundle = new Bundle();
			bundle.putString("com.closeli.cotcloud.aws.src", srcId);
			bundle.putInt("com.closeli.cotcloud.aws.RotateImageAngle", currentAngle);
			sendResult(bundle);
		} else {
			// On failure the check is put back on the confirmed angle; currentAngle is left
			// unchanged.
			for (int i = 0; i < ANGLES.length; i++) {
				if (ANGLES[i] == currentAngle) {
					angleList.setItemChecked(i, true);
				}
			}
		}
	}

	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns an empty bundle, the same as Cancel.
			sendResult(new Bundle());
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}
}
