/*
 * Rebuilds a row of ImageView dots in a container. setCount replaces every child and keeps the
 * current step in range, and setCurrent gives the current dot style.currentDrawable and all others
 * style.otherDrawable.
 */
package com.arcsoft.closeli.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of dots, one per step, put into a container view; the current step's dot stands out. */
public class StepIndicator {

    private final ViewGroup container;
    private final IndicatorStyle style;
    private int current;

    public StepIndicator(ViewGroup container, IndicatorStyle style) {
        this.container = container;
        this.style = style;
    }

    public void setCount(int count) {
        container.removeAllViews();
        int margin = (int) (4 * container.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(container.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            container.addView(dot, params);
        }
        // Keeps the step in range: current 4 with count 3 becomes 2, and count 0 gives 0.
        setCurrent(Math.min(current, Math.max(count - 1, 0)));
    }

    public void setCurrent(int index) {
        current = index;
        // Each child is cast to ImageView, so the container must hold only the dots added here.
        for (int i = 0; i < container.getChildCount(); i++) {
            View dot = container.getChildAt(i);
            ((ImageView) dot).setImageResource(i == index ? style.currentDrawable : style.otherDrawable);
        }
    }

    public void clear() {
        container.removeAllViews();
        current = 0;
    }
}
