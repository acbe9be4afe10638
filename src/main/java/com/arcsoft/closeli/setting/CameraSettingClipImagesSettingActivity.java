/*
 * Lets the user turn clip image capture on or off and pick a level on a sectioned seek bar, then
 * sends the choice to the device. Levels arrive in the intent as strings; initLevels maps each one
 * to a progress position from 0 to 100. The seek bar value is snapped to section positions so it
 * can be looked up in that map. Toggling the switch sends the on/off state right away. Leaving
 * with the switch on sends the chosen level if it differs from the one passed in. Results go back
 * through setResult, with the level as a 1-based index plus the switch state.
 */
package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.widget.DrawSeekBar;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraSettingClipImagesSettingActivity extends BaseActivity
{
    private static final String TAG = "CameraSettingClipImagesSettingActivity";
    
    private TextView titleView;
    SettingsSwitch switcher;
    TextView timeView;
    DrawSeekBar seekBar;
    View seekBarLayout;
    
    ArrayList<String> levels;
    private String srcId;
    /**
     * Initial switch state, taken from the intent.
     */
    private boolean enabled = false;
    /**
     * Last snapped progress after a drag.
     */
    int progress = -1;
    private ProgressDialog progressDialog;
    
    /**
     * 录制等级，与progress对应
     */
    HashMap<Integer, Integer> levelMap;
    /**
     * Despite its name, this holds the progress position (0 to 100) of the starting level, or 30
     * when none was given.
     */
    private int currentLevel = -1;
    
    public CameraSettingClipImagesSettingActivity()
    {
        super();
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_clip_image_setting);
        
        initLevels();
        initViews();
    }
    
    private void initLevels() {
        if (levelMap == null) {
            levelMap = new HashMap<Integer, Integer>();
        }
        levels = getIntent().getStringArrayListExtra("com.closeli.cotcloud.aws.Setting_clip_image_levles");
        if (levels != null) {
            for (int i = 0; i < levels.size(); i++) {
                // Each key is the floor of i / (n - 1) * 100. For example, four levels give keys
                // 0, 33, 66 and 100, each mapped to that level's number.
                levelMap.put((int)(i * 1.0 / (levels.size() - 1) * 100), Integer.valueOf(levels.get(i)));
            }
        }
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        String cur_level = getIntent().getStringExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level");
        Logger.debug(TAG, "cur_level is " + cur_level);
        if (!TextUtils.isEmpty(cur_level)) {
            // The incoming level is 1-based; for example, level 3 of four gives (3 - 1) / 3 * 100
            // = 66.
            this.currentLevel = (int) ((Integer.valueOf(cur_level) - 1) * 1.0 / (levels.size() - 1) * 100);
        } else {
            this.currentLevel = 30;
        }
    }
    
    @Override
    public void onBackPressed() {
        
        // With the switch on, leaving goes through confirmLevelChange, which may send the level
        // before finishing. With it off, the screen just closes.
        if (switcher.isChecked()) {
            confirmLevelChange();
        } else {
            finish();
        }
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.activity_clip_images_tv_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        seekBarLayout = findViewById(R.id.camera_setting_clip_image_setting_rl_seekbar);
        
        switcher = (SettingsSwitch) findViewById(R.id.camera_setting_clip_image_setting_switcher);
        enabled = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", false);
        // The initial state is set before the listener is attached, so it does not trigger a send.
        if (!enabled) {
            switcher.setChecked(false);
            seekBarLayout.setVisibility(View.GONE);
        } else {
            switcher.setChecked(true);
            seekBarLayout.setVisibility(View.VISIBLE);
        }
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                    // The argument is finishAfterSave: after turning the switch on the screen
                    // stays open to pick a level, and after turning it off it closes once the save
                    // returns.
                    saveSwitchState(false);
                    
                } else {
                    seekBarLayout.setVisibility(View.GONE);
                    saveSwitchState(true);
                }
            }
        });
        
        timeView = (TextView) findViewById(R.id.camera_setting_siv_clip_image_setting_tv_time);
        
        seekBar = (DrawSeekBar) findViewById(R.id.camera_setting_siv_clip_image_setting_controller);
        // The number of sections equals the number of levels.
        seekBar.setSection(levels.size());
        seekBar.invalidate();
        // Snapped before the lookup, because the map only has entries at section positions; the
        // unboxing on the next line needs the key to exist.
        int progress = snapProgress(currentLevel, seekBar.getMax());
        seekBar.setProgress(progress);
        Logger.debug(TAG, "set progress is " +progress);
        
        int time = levelMap.get(progress);
        // A value of 30 is shown with the minutes string. Any other value is treated as minutes
        // and shown in whole hours using integer division, so 120 shows 2 and 90 shows 1.
        String str = time == 30 ? String.format(getString(R.string.setting_block_clip_image_time), time) : getResources().getQuantityString(R.plurals.setting_block_clip_image_time_hour, time / 60, time / 60);
        timeView.setText(str);
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The thumb is snapped on release, stored in the field, and moved to the snapped
                // spot.
                int progress = seekBar.getProgress();
                progress = snapProgress(progress, seekBar.getMax());
                CameraSettingClipImagesSettingActivity.this.progress = progress;
                seekBar.setProgress(progress);
                Logger.debug(TAG, "current progress is " +progress);
                
                int time = levelMap.get(progress);
                String str = time == 30 ? String.format(getString(R.string.setting_block_clip_image_time), time) : getResources().getQuantityString(R.plurals.setting_block_clip_image_time_hour, time / 60, time / 60);
                timeView.setText(str);
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }
    
    private void confirmLevelChange() {
        // Reverse lookup: takes the level value at the snapped progress, finds its index in levels
        // and adds 1. For example, progress 66 with levels "30", "60", "120", "240" gives "120",
        // index 2, level 3. A value that is not found gives 0, which skips the send.
        final int level = levels.indexOf(String.valueOf(levelMap.get(seekBar.getProgress()))) + 1;
        Logger.debug(TAG, "set level is : " + level);
        String cur_level = getIntent().getStringExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level");
        // The level is sent only when none was passed in or when it changed; otherwise the screen
        // just closes.
        if (TextUtils.isEmpty(cur_level) || level != Integer.valueOf(cur_level)) {
            showProgress();
            if (level > 0 && !TextUtils.isEmpty(srcId)) {
                Logger.debug(TAG, "msrcId is " + srcId);
                // The numeric type and key are passed through as they are. The callback finishes
                // the screen whatever the result, but sets RESULT_OK only when the result is 0.
                PurchaseManager.send(srcId, 1793, 16711681, Integer.valueOf(level),
                        new PurchaseCallback() {
                            @Override
                            public void onResult(String deviceId, int type, int key, Object value, int result) {
                                hideProgress();
                                Logger.debug(TAG, "saveSettingByPath result is : " + result);
                                if (result == 0) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.closeli.cotcloud.aws.ResultActionSetClipImageTime");
                                    intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level", level);
                                    if (switcher.isChecked()) {
                                        intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", true);
                                    } else {
                                        intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", false);
                                    }
                                    setResult(RESULT_OK, intent);
                                }
                                finish();
                            }
                        });
    
            } else {
                hideProgress();
                finish();
            }
        } else {
            finish();
        }
    }
    
    final void saveSwitchState(final boolean finishAfterSave) {
        showProgress();
        // The switch value is read when the call is made, so the state already shown is the one
        // that gets sent.
        PurchaseManager.send(srcId, 1793, 16711682, Boolean.valueOf(switcher.isChecked()), new PurchaseCallback() {
            @Override
            public void onResult(String deviceId, int type, int key, Object value, int result) {
                hideProgress();
                Logger.debug(TAG, "saveSettingByPath result is : " + result);
                if (result == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.closeli.cotcloud.aws.ResultActionSetClipImageTime");
                    // The level is recomputed from the current thumb position, the same way as in
                    // confirmLevelChange.
                    intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level", levels.indexOf(String.valueOf(levelMap.get(seekBar.getProgress()))) + 1);
                    if (switcher.isChecked()) {
                        intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", true);
                    } else {
                        intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", false);
                    }
                    setResult(RESULT_OK, intent);
                }
                
                if (finishAfterSave) {
                    finish();
                }
            }
        });
    }
    
    /**
     * Scales the SECTION_POSITIONS fractions by the maximum and finds the first section containing
     * the progress, then returns its nearer end, with ties going to the end. For example, with a
     * maximum of 100 and neighbouring positions 0.0 and 0.5, a progress of 20 snaps to 0 and 25
     * snaps to 50. A progress outside every section returns 0.
     */
    final int snapProgress(int progress, int maxProgress) {
        double [] a = DrawSeekBar.SECTION_POSITIONS;
        int targetProgress = 0;
        for (int i = 0; i < a.length - 1; i++) {
            int start = (int) (a[i] * maxProgress);
            int end = (int) (a[i+1] * maxProgress);
            if (progress >= start && progress <= end) {
                if (Math.abs(progress - start) < Math.abs(progress - end)) {
                    targetProgress = start;
                } else {
                    targetProgress = end;
                }
                break;
            }
        }
        return targetProgress;
    }
    
    protected void showProgress() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
        // Not cancelable, so the dialog stays until a send callback calls hideProgress.
        progressDialog.setCancelable(false);
        Drawable d = getResources().getDrawable(R.drawable.loading_anim_large);
        progressDialog.setIndeterminateDrawable(d);
    }
    
    protected void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
