package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.closeli.cotcloud.aws.R;

/**
 * The on/off switch of the settings screens: a button that shows its state by colour and word,
 * and whose state can be set with or without telling its listener.
 */
public class SettingsSwitch extends CompoundButton {

    private OnCheckedChangeListener listener;

    public SettingsSwitch(Context context) {
        this(context, null);
    }

    public SettingsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.widget_settings_switch);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.widget_switch_text));
        setText(isChecked() ? R.string.widget_switch_on : R.string.widget_switch_off);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setText(checked ? R.string.widget_switch_on : R.string.widget_switch_off);
    }

    /** Sets the state; the listener hears of the change only when notify is true. */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
