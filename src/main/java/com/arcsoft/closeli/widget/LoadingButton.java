package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A button that runs a command: its label while idle, a spinner while the command runs.
 * Layout attribute android:text sets the label.
 */
public class LoadingButton extends FrameLayout {
    private final TextView label;
    private final ProgressBar progress;
    private boolean loading = false;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setDuplicateParentStateEnabled(true);
        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (textRes != 0) {
                label.setText(textRes);
            } else {
                label.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }
        }
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    /**
     * Shows the spinner while loading, else the label. The button takes taps only when it is
     * neither loading nor locked.
     */
    public void setLoading(boolean loading, boolean locked) {
        this.loading = loading;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        label.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        setEnabled(!loading && !locked);
    }

    public boolean isLoading() {
        return loading;
    }
}
