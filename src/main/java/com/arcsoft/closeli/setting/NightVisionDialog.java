/*
 * Keeps two copies of each value: mode and level are what the camera has confirmed, and
 * pendingMode and pendingLevel are what the lists show. OK starts sendNext, which sends one
 * changed value at a time. Each successful reply in onSettingResult commits that value and calls
 * sendNext again, so the mode is confirmed before the level is sent, and the chain ends by
 * returning the confirmed values. The level list and its subtitle show only while auto (2) is
 * picked.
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
 * Night vision mode (off, on, auto) and, in auto mode, how readily the camera switches to night
 * vision (level 1 low to 3 high). OK sends the mode (setting 20), then the level (setting 42), each
 * only when changed; when the camera has accepted them the values are returned under the same keys
 * the dialog was opened with. Cancel or back returns nothing.
 */
public class NightVisionDialog extends SettingDialog {
	private String srcId;
	private int mode;
	private int level;
	private int sensitivityOpen;
	private int sensitivityClose;
	private int pendingMode;
	private int pendingLevel;
	private ListView modeList;
	private ListView levelList;
	private View levelTitle;

	public NightVisionDialog() {
		super();
	}

	public NightVisionDialog(SettingResultListener resultListener, FragmentActivity activity) {
		super(resultListener, activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			srcId = args.getString("com.closeli.cotcloud.aws.src");
			mode = args.getInt("com.closeli.cotcloud.aws.NightVisionStatus", 0);
			// The open and close sensitivities are neither shown nor changed; they are passed back
			// as received in the result.
			sensitivityOpen = args.getInt("com.closeli.cotcloud.aws.NightVisionSensitivityOpen", 0);
			sensitivityClose = args.getInt("com.closeli.cotcloud.aws.NightVisionSensitivityClose", 0);
			level = args.getInt("com.closeli.cotcloud.aws.SensitivityLevel", 2);
		}
		// A level outside 1 to 3, for example 0 or 5, falls back to 2 (medium). This keeps level -
		// 1 a valid row of the three-row level list.
		if (level < 1 || level > 3) {
			level = 2;
		}
		// The pending values start equal to the confirmed ones, so OK with nothing changed returns
		// at once.
		pendingMode = mode;
		pendingLevel = level;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setting_choice_dialog, container, false);
		((TextView) root.findViewById(R.id.setting_dialog_tv_title)).setText(R.string.setting_night_mode);
		levelTitle = root.findViewById(R.id.setting_dialog_tv_subtitle);
		((TextView) levelTitle).setText(R.string.nightvision);

		modeList = (ListView) root.findViewById(R.id.setting_dialog_lv_options);
		modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		modeList.setAdapter(new NightModeAdapter(getActivity()));
		// A stored mode outside 0 to 2 leaves no row checked. pendingMode still holds that value,
		// so OK without a pick sends nothing for the mode.
		if (mode >= 0 && mode <= 2) {
			modeList.setItemChecked(mode, true);
		}
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pendingMode = position;
				updateLevelVisibility();
			}
		});

		levelList = (ListView) root.findViewById(R.id.setting_dialog_lv_levels);
		levelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		levelList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.setting_option_item, new String[] {
				getString(R.string.setting_low), getString(R.string.setting_medium), getString(R.string.setting_high)}));
		levelList.setItemChecked(level - 1, true);
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows 0, 1 and 2 map to levels 1, 2 and 3.
				pendingLevel = position + 1;
			}
		});
		updateLevelVisibility();

		root.findViewById(R.id.setting_dialog_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNext();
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

	final void updateLevelVisibility() {
		int visibility = pendingMode == 2 ? View.VISIBLE : View.GONE;
		levelTitle.setVisibility(visibility);
		levelList.setVisibility(visibility);
	}

	/**
	 * Sends the first changed value; with nothing left to send, returns the accepted values.
	 */
	final void sendNext() {
		if (pendingMode != mode) {
			sendSetting(srcId, 20, Integer.valueOf(pendingMode));
		} else if (pendingMode == 2 && pendingLevel != level) {
			sendSetting(srcId, 42, Integer.valueOf(pendingLevel));
		} else {
			// The result holds the confirmed mode and level, not the pending ones.
			Bundle bundle = new Bundle();
			bundle.putString("com.closeli.cotcloud.aws.src", srcId);
			bundle.putInt("com.closeli.cotcloud.aws.NightVisionStatus", mode);
			bundle.putInt("com.closeli.cotcloud.aws.NightVisionSensitivityOpen", sensitivityOpen);
			bundle.putInt("com.closeli.cotcloud.aws.NightVisionSensitivityClose", sensitivityClose);
			bundle.putInt("com.closeli.cotcloud.aws.SensitivityLevel", level);
			sendResult(bundle);
		}
	}

	@Override
	protected void onSettingResult(int type, boolean success) {
		// A failed reply ends the chain with nothing committed. The dialog stays open with the
		// pending choice, so pressing OK again resends it.
		super.onSettingResult(type, success);
		if (!success) {
			return;
		}
		if (type == 20) {
			mode = pendingMode;
			sendNext();
		} else if (type == 42) {
			level = pendingLevel;
			sendNext();
		}
	}

	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns an empty bundle, so no value goes back even after a partly accepted
			// chain.
			sendResult(new Bundle());
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}
}
