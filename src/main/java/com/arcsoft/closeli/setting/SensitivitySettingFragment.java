/*
 * Edits a camera's motion and sound sensitivity on two 0-100 bars and sends the changes one at a
 * time through the base dialog's sendSetting. Each confirmed reply updates the held value and
 * calls sendNext again, so the chain ends in returnResult once no supported bar differs from what
 * the camera holds. A refused setting stops the chain with the dialog still open. The levels,
 * source id and region list are only passed through into the result bundle.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.closeli.xmpp.MotionRegionInfo;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * Motion and sound sensitivity (0-100) of one camera, with the number of motion regions. Save
 * sends the motion sensitivity (setting 15), then the sound sensitivity (setting 29), each only when
 * changed and supported. Back returns the values the camera holds, with the region list and the
 * levels as they came in.
 */
public class SensitivitySettingFragment extends SettingDialog {
	private String srcId;
	/**
	 * The last value the camera confirmed; it changes only on a successful reply, which is why
	 * back returns it rather than the bar's position.
	 */
	private int motionSensitivity;
	private int soundSensitivity;
	/**
	 * Passed through unchanged into the result; -1 when the arguments did not carry a level.
	 */
	private int motionSensLevel;
	private int soundSensLevel;
	/**
	 * Each flag both hides its row and keeps sendNext from sending that value, so a hidden bar is
	 * never sent.
	 */
	private boolean supportMotion;
	private boolean supportSound;
	private boolean supportRegions;
	private ArrayList<MotionRegionInfo> regions;
	private SeekBar motionBar;
	private SeekBar soundBar;
	private TextView motionValue;
	private TextView soundValue;

	public SensitivitySettingFragment() {
		super();
	}

	public SensitivitySettingFragment(SettingResultListener resultListener, FragmentActivity activity) {
		super(resultListener, activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			srcId = args.getString("com.closeli.cotcloud.aws.src");
			// Defaults used when the caller leaves a value out: motion 100, sound 50.
			motionSensitivity = args.getInt("com.closeli.cotcloud.aws.AlertsMotionSensitive", 100);
			soundSensitivity = args.getInt("com.closeli.cotcloud.aws.AlertsSoundSensitive", 50);
			motionSensLevel = args.getInt("com.closeli.cotcloud.aws.AlertsMotionSensitivityLevel", -1);
			soundSensLevel = args.getInt("com.closeli.cotcloud.aws.AlertsSoundSensitivityLevel", -1);
			supportMotion = args.getBoolean("com.closeli.cotcloud.aws.SupportMotionSensitivity", false);
			supportSound = args.getBoolean("com.closeli.cotcloud.aws.SupportSoundSensitivity", false);
			supportRegions = args.getBoolean("com.closeli.cotcloud.aws.SupportMotionRegions", false);
			regions = args.getParcelableArrayList("com.closeli.cotcloud.aws.MotionRegionList");
		}
		// A copy: the list handed in is the settings screen's own, which it clears before it takes
		// back the returned one.
		regions = regions == null ? new ArrayList<MotionRegionInfo>() : new ArrayList<MotionRegionInfo>(regions);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.camera_setting_sensitivity, container, false);
		motionBar = (SeekBar) root.findViewById(R.id.sensitivity_sb_motion);
		soundBar = (SeekBar) root.findViewById(R.id.sensitivity_sb_sound);
		motionValue = (TextView) root.findViewById(R.id.sensitivity_tv_motion_value);
		soundValue = (TextView) root.findViewById(R.id.sensitivity_tv_sound_value);

		motionBar.setMax(100);
		motionBar.setProgress(motionSensitivity);
		// The label is set here because the listener is attached only after setProgress, so no
		// callback fills it for the starting value.
		motionValue.setText(String.valueOf(motionSensitivity));
		motionBar.setOnSeekBarChangeListener(new ValueLabel(motionValue));
		soundBar.setMax(100);
		soundBar.setProgress(soundSensitivity);
		soundValue.setText(String.valueOf(soundSensitivity));
		soundBar.setOnSeekBarChangeListener(new ValueLabel(soundValue));

		root.findViewById(R.id.sensitivity_ll_motion).setVisibility(supportMotion ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.sensitivity_ll_sound).setVisibility(supportSound ? View.VISIBLE : View.GONE);
		TextView regionText = (TextView) root.findViewById(R.id.sensitivity_tv_regions);
		regionText.setVisibility(supportRegions ? View.VISIBLE : View.GONE);
		// The count shown is the size of the copied list; this dialog never edits it.
		regionText.setText(getString(R.string.detect_sensitivity_subtitle, regions.size()));

		// Tapping the title returns the confirmed values without sending anything.
		root.findViewById(R.id.sensitivity_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		root.findViewById(R.id.sensitivity_btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNext();
			}
		});
		return root;
	}

	/**
	 * Sends the first changed value; with nothing left to send, returns the result.
	 */
	final void sendNext() {
		// Motion goes first. For example, with motion held at 100 and sound at 50, moving motion
		// to 80 sends setting 15 with 80; a successful reply sets motionSensitivity to 80, the
		// next call finds both bars equal to their held values and returns 80 and 50.
		if (supportMotion && motionBar.getProgress() != motionSensitivity) {
			sendSetting(srcId, 15, Integer.valueOf(motionBar.getProgress()));
		} else if (supportSound && soundBar.getProgress() != soundSensitivity) {
			sendSetting(srcId, 29, Integer.valueOf(soundBar.getProgress()));
		} else {
			returnResult();
		}
	}

	@Override
	protected void onSettingResult(int type, boolean success) {
		super.onSettingResult(type, success);
		// On refusal the base method has already hidden the progress and shown a toast; nothing is
		// recorded and the chain stops, so the user can change the values and save again.
		if (!success) {
			return;
		}
		// Replies of any other type are ignored.
		if (type == 15) {
			motionSensitivity = motionBar.getProgress();
			sendNext();
		} else if (type == 29) {
			soundSensitivity = soundBar.getProgress();
			sendNext();
		}
	}

	/**
	 * Only hands the bundle to sendResult; it does not dismiss the dialog itself.
	 */
	final void returnResult() {
		Bundle bundle = new Bundle();
		bundle.putString("com.closeli.cotcloud.aws.src", srcId);
		bundle.putInt("com.closeli.cotcloud.aws.AlertsMotionSensitive", motionSensitivity);
		bundle.putInt("com.closeli.cotcloud.aws.AlertsSoundSensitive", soundSensitivity);
		bundle.putInt("com.closeli.cotcloud.aws.AlertsMotionSensitivityLevel", motionSensLevel);
		bundle.putInt("com.closeli.cotcloud.aws.AlertsSoundSensitivityLevel", soundSensLevel);
		bundle.putParcelableArrayList("com.closeli.cotcloud.aws.MotionRegionList", regions);
		sendResult(bundle);
	}

	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// Unlike the base handler, back does not dismiss the dialog here; it only sends the
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}

	/**
	 * Shows a bar's value beside it while it moves.
	 */
	static class ValueLabel implements SeekBar.OnSeekBarChangeListener {
		final TextView label;

		ValueLabel(TextView label) {
			this.label = label;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for programmatic changes as well as drags, so the label follows any
			// setProgress.
			label.setText(String.valueOf(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			label.setText(String.valueOf(seekBar.getProgress()));
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			label.setText(String.valueOf(seekBar.getProgress()));
		}
	}
}
