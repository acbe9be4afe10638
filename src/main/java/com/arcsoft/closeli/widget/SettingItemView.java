/*
 * Builds a settings row in code: a text column that takes the spare width, then the new flag, the
 * update button and the switch, each hidden until asked for. Layout attributes fill the texts, the
 * style and the switch visibility once the views exist. Every change to the subtitle text or the
 * style runs showSubtitle again. setEnabled passes the state to the child views and dims the row.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * One row of the settings screens: a title, a subtitle under it, a "new" flag, an update button
 * and an on/off switch. Layout attributes (attrs_widgets.xml): siv_title, siv_subtitle,
 * siv_style (0 title only, 1 title and subtitle) and siv_switch (shows the switch).
 */
public class SettingItemView extends LinearLayout {

    /** The title alone; a subtitle is kept but not shown. */
    public static final int STYLE_TITLE = 0;
    /** The title with the subtitle under it, when there is one. */
    public static final int STYLE_TITLE_SUBTITLE = 1;

    private final TextView titleText;
    private final TextView subtitleText;
    private final TextView newFlag;
    private final Button updateButton;
    private final SettingsSwitch switchView;
    /**
     * Default when the layout gives no siv_style.
     */
    private int style = STYLE_TITLE_SUBTITLE;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (52 * density));
        // Default padding applies only when the layout set no left and no right padding: 16 dp at
        // the sides, 8 dp at top and bottom.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
        }
        // A background given by the layout is kept.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.widget_setting_item);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        titleText.setTextColor(getResources().getColor(R.color.widget_text_primary));
        subtitleText = new TextView(context);
        subtitleText.setTextSize(13);
        subtitleText.setTextColor(getResources().getColor(R.color.widget_text_secondary));
        texts.addView(titleText);
        texts.addView(subtitleText);
        // Width zero with weight 1 lets the texts take all the width the flag, button and switch
        // leave, which keeps those at the right edge.
        addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        newFlag = new TextView(context);
        newFlag.setText(R.string.widget_new_flag);
        newFlag.setTextColor(getResources().getColor(R.color.widget_switch_text));
        newFlag.setBackgroundResource(R.drawable.widget_new_flag);
        newFlag.setPadding((int) (6 * density), 0, (int) (6 * density), 0);
        newFlag.setVisibility(GONE);
        addView(newFlag);

        updateButton = new Button(context);
        updateButton.setText(R.string.widget_update);
        updateButton.setVisibility(GONE);
        addView(updateButton);

        switchView = new SettingsSwitch(context);
        // 64 by 32 dp, with an 8 dp gap to its left.
        LayoutParams switchParams = new LayoutParams((int) (64 * density), (int) (32 * density));
        switchParams.leftMargin = (int) (8 * density);
        addView(switchView, switchParams);

        // Read after all views exist, since the values go straight into them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        titleText.setText(a.getText(R.styleable.SettingItemView_siv_title));
        subtitleText.setText(a.getText(R.styleable.SettingItemView_siv_subtitle));
        style = a.getInt(R.styleable.SettingItemView_siv_style, STYLE_TITLE_SUBTITLE);
        // The switch stays hidden unless siv_switch is true.
        switchView.setVisibility(a.getBoolean(R.styleable.SettingItemView_siv_switch, false) ? VISIBLE : GONE);
        a.recycle();
        // Applies the style to the subtitle read from the layout.
        showSubtitle();
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    /** colorId is a colour resource. */
    public void setTitleColor(int colorId) {
        titleText.setTextColor(getResources().getColor(colorId));
    }

    public void setSubtitleText(CharSequence text) {
        subtitleText.setText(text);
        // A new text may show or hide the subtitle, so its visibility is worked out again.
        showSubtitle();
    }

    /** STYLE_TITLE or STYLE_TITLE_SUBTITLE. */
    public void setStyle(int style) {
        this.style = style;
        showSubtitle();
    }

    public void setSwitchVisibility(int visibility) {
        switchView.setVisibility(visibility);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /** Sets the switch; its listener hears of the change only when notify is true. */
    public void setChecked(boolean checked, boolean notify) {
        switchView.setChecked(checked, notify);
    }

    public void setOnSwitchCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setNewFlag(boolean shown) {
        newFlag.setVisibility(shown ? VISIBLE : GONE);
    }

    /** The update button shows while it has a listener. */
    public void setOnUpdateClickListener(View.OnClickListener listener) {
        updateButton.setOnClickListener(listener);
        // A null listener hides the button again.
        updateButton.setVisibility(listener != null ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (switchView == null) {
            // Called from the parent constructor, before the row's views exist.
            return;
        }
        titleText.setEnabled(enabled);
        subtitleText.setEnabled(enabled);
        updateButton.setEnabled(enabled);
        switchView.setEnabled(enabled);
        // A disabled row is drawn at half opacity.
        setAlpha(enabled ? 1f : 0.5f);
    }

    private void showSubtitle() {
        // Shown only with style 1 and non-empty text: style 0 with "abc" hides it, style 1 with
        // empty text hides it, and any other style value hides it too.
        boolean shown = style == STYLE_TITLE_SUBTITLE && !TextUtils.isEmpty(subtitleText.getText());
        subtitleText.setVisibility(shown ? VISIBLE : GONE);
    }
}
