/*
 * Holds a month calendar in a popup: a title line showing the month over a MonthView 300 dp high.
 * The popup passes itself to the MonthView as its DateChangeListener. Each month change from the
 * view comes back through onDateChanged, and showMonth keeps the grid selection and the title in
 * step. setVisibility jumps to a date's month and shows the popup once, 48 dp below the top of the
 * screen.
 */
package com.arcsoft.closeli.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.arcsoft.closeli.calendar.DateChangeListener;
import com.arcsoft.closeli.calendar.MonthView;
import com.arcsoft.closeli.calendar.TimeFormatter;

/**
 * The month calendar that drops over a recordings page: the page's recording days are marked
 * (calendarView.setDateList); flinging or tapping a neighbouring month's day changes the month,
 * tapping a marked day sends videodatechange with its position in the list.
 */
public class CalendarPopup extends PopupWindow implements DateChangeListener {
    final Activity activity;
    final String macId;
    public final MonthView calendarView;
    private final TextView titleView;

    public CalendarPopup(Activity activity, String macId) {
        super(activity);
        this.activity = activity;
        this.macId = macId;
        // The screen's src extra goes to the MonthView; if it is missing, the view gets an empty
        // string.
        CharSequence src = activity.getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        // 300 dp in pixels, the fixed height of the month grid.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                activity.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF1A237E);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The popup is passed as the view's listener, so month changes come back through
        // onDateChanged.
        calendarView = new MonthView(activity, this, src == null ? "" : src.toString(), macId, -1);
        content.addView(calendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Neither outside-touchable nor focusable, so the popup takes no key focus and an outside
        // tap does not close it; the page must hide it.
        setOutsideTouchable(false);
        setFocusable(false);
    }

    /** Shows the calendar at the month of fromDate, below the screen's title bar. */
    public void setVisibility(long fromDate) {
        Time time = new Time();
        time.set(fromDate);
        // Normalises the fields after set so the month is computed from consistent values.
        time.normalize(true);
        showMonth(time);
        // When already showing, only the month changes. A finishing activity is skipped because
        // its window may already be gone.
        if (!isShowing() && !activity.isFinishing()) {
            int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    activity.getResources().getDisplayMetrics());
            // Anchored to the decor view at the top, offset 48 dp down.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, top);
        }
    }

    @Override
    public void onDateChanged(Time time, boolean animation) {
        // Called by the MonthView when the user changes month; the title follows the grid.
        showMonth(time);
    }

    private void showMonth(Time time) {
        calendarView.setSelectedTime(time);
        titleView.setText(TimeFormatter.format(activity, time));
    }
}
