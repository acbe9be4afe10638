/*
 * Draws one circle per page of the attached pager's adapter and keeps the filled circle on the
 * selected page. setViewPager registers this view as the pager's page change listener and reads
 * the current item. After that, onPageSelected is the only place that moves the fill. The page
 * count is read from the adapter at every measure and draw, so the row stays empty until a pager
 * with an adapter is attached. All three pager callbacks are passed on to the optional listener
 * set with setOnPageChangeListener.
 */
package com.arcsoft.closeli.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.closeli.cotcloud.aws.R;

/**
 * A row of circles under a ViewPager, one per page: each circle is outlined in the stroke colour,
 * and the current page's is filled in the fill colour.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 4dp in pixels, for example 8px at density 2.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.widget_indicator_fill));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.widget_indicator_stroke));
        // The default outline is 1dp wide; setStrokeWidth can change it later.
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Detaching from the previous pager stops that pager from moving the fill. The new pager must
     * not be null, because addOnPageChangeListener is called on it.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // A new layout pass is requested because the measured width depends on the new page count.
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Returns 0 without a pager or an adapter. onMeasure then reserves only the padding and one
     * circle's height, and onDraw draws nothing.
     */
    private int pageCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Counts one diameter per circle plus a gap of one diameter between neighbours. With 3
        // pages and r=8 that is 48+32=80px plus padding. Math.max stops a negative gap when there
        // are no pages.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * radius * 2);
        // Adds two stroke widths to the diameter so the outline is not clipped at the top or
        // bottom.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * strokePaint.getStrokeWidth());
        // resolveSize lets an exact or at-most size from the parent limit the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Centres sit 4r apart, which matches the diameter plus one gap used in onMeasure.
        float spacing = radius * 4;
        float rowWidth = (count - 1) * spacing;
        // startX is the first centre, chosen so the row is centred in the space between the
        // paddings.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float x = startX + i * spacing;
            // The fill is drawn before the outline so the outline stays visible on top of it.
            if (i == currentPage) {
                canvas.drawCircle(x, y, radius, fillPaint);
            }
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    /**
     * Scroll progress does not move the fill; it only changes when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
