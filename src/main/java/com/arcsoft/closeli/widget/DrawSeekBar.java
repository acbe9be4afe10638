package com.arcsoft.closeli.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.closeli.cotcloud.aws.R;

/**
 * A seek bar over 0-100 split into evenly spaced sections, with a mark drawn at each section
 * end. SECTION_POSITIONS holds the section ends as fractions of the bar (0 to 1), set by the
 * last setSection call, for the screen to snap the thumb to.
 */
public class DrawSeekBar extends SeekBar {

    public static double[] SECTION_POSITIONS = {0.0, 1.0};

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double[] positions = SECTION_POSITIONS;

    public DrawSeekBar(Context context) {
        this(context, null);
    }

    public DrawSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        markPaint.setColor(getResources().getColor(R.color.widget_section_mark));
    }

    /**
     * Splits the bar for count levels: count section ends at i / (count - 1), e.g. 4 levels give
     * 0, 1/3, 2/3 and 1. One level gives the single end 0.
     */
    public void setSection(int count) {
        double[] ends = new double[Math.max(count, 1)];
        for (int i = 0; i < ends.length; i++) {
            ends[i] = ends.length > 1 ? i * 1.0 / (ends.length - 1) : 0.0;
        }
        positions = ends;
        SECTION_POSITIONS = ends;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float y = getHeight() / 2f;
        for (double position : positions) {
            canvas.drawCircle((float) (left + position * width), y, radius, markPaint);
        }
        super.onDraw(canvas);
    }
}
