package com.arcsoft.closeli.widget;

import com.closeli.cotcloud.aws.R;

/** The look of a {@link StepIndicator}'s dots: the current step's and the others'. */
public enum IndicatorStyle {
    GREY(R.drawable.widget_step_dot_current_grey, R.drawable.widget_step_dot_grey);

    final int currentDrawable;
    final int otherDrawable;

    IndicatorStyle(int currentDrawable, int otherDrawable) {
        this.currentDrawable = currentDrawable;
        this.otherDrawable = otherDrawable;
    }
}
