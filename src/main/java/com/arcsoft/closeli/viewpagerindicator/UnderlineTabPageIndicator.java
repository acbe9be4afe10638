/*
 * Keeps a row of equal-width text tabs, one per adapter page, inside a horizontally scrolling
 * view, and keeps it in step with the pager in both directions. A tab click calls setCurrentItem.
 * The pager then calls onPageSelected, which runs setCurrentTab: that recolours the tabs, scrolls
 * the chosen tab towards the middle and records selectedTab. dispatchDraw reads selectedTab to
 * draw the underline over the children. Tabs are built only inside setViewPager. Pager callbacks
 * are passed on to the optional listener.
 */
package com.arcsoft.closeli.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * A row of tabs over a ViewPager, one per page, titled by the adapter's page titles; a tap on a
 * tab shows its page, and a line under the current tab marks it (unless turned off).
 */
public class UnderlineTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean drawLine = true;
    private int selectedTab;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tab's index in the row is its page number because buildTabs adds the tabs in
            // adapter order. Clicks do nothing while the indicator is disabled.
            if (viewPager != null && isEnabled()) {
                viewPager.setCurrentItem(tabLayout.indexOfChild(view));
            }
        }
    };

    public UnderlineTabPageIndicator(Context context) {
        this(context, null);
    }

    public UnderlineTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to the view's width when the tabs need less space, so the weighted
        // tabs share the whole width.
        setFillViewport(true);
        setWillNotDraw(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The underline is 3dp tall.
        lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
        linePaint.setColor(getResources().getColor(R.color.widget_tab_line));
    }

    /**
     * Registers with the new pager before building tabs and selecting its current item. The pager
     * must not be null.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        buildTabs();
        setCurrentTab(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Keeps each tab's enabled state in step with the indicator's; buildTabs gives new tabs
        // the current state.
        super.setEnabled(enabled);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    private void buildTabs() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter there are no tabs, and the loop below never calls getPageTitle on a null
        // adapter.
        int count = adapter != null ? adapter.getCount() : 0;
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A page without a title shows its 1-based number, so page 0 shows "1".
            tab.setText(title != null ? title : String.valueOf(i + 1));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setEnabled(isEnabled());
            tab.setOnClickListener(tabClickListener);
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * The index is not checked. An index with no tab leaves every tab unselected, and dispatchDraw
     * then draws no line, because getChildAt returns null.
     */
    private void setCurrentTab(int index) {
        selectedTab = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == index);
            // The selected tab's text uses the same colour as the underline.
            tab.setTextColor(getResources().getColor(i == index ? R.color.widget_tab_line : R.color.widget_text_secondary));
        }
        View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            // Scrolls so the tab is centred. For a 400px view and a 100px tab at left 500, the
            // target is 500-(400-100)/2=350. The scroll view keeps the value within its scroll
            // range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn after the children so the tabs cannot cover it.
        super.dispatchDraw(canvas);
        View tab = tabLayout.getChildAt(selectedTab);
        if (drawLine && tab != null) {
            // The tab's left and right are offsets in the scrolled content, so the line moves with
            // the tabs and runs along the bottom edge.
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the outside listener is told, so the listener sees the new
        // selection.
        setCurrentTab(position);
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
