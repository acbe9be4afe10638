/*
 * Keeps one checked flag, pushes it to the direct Checkable children, and reports it as
 * state_checked in the drawable state so that selector backgrounds follow it.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that can be checked: its drawable state holds state_checked, and its Checkable
 * children are checked with it.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        this(context, null);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning on an unchanged value skips both the child loop and the drawable refresh.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Only direct children are reached; a Checkable nested inside another child group is not
        // changed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
        // refreshDrawableState leads to onCreateDrawableState below, which reads the checked
        // field, so the field must be set first.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot leaves room for mergeDrawableStates to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
