/*
 * The grid is driven by the selected time. prepare turns that time into the Julian day of the
 * first cell. onDraw and taps map each of the 42 cells back to a day from that start. Each day's
 * recording mark is looked up under its dateKey in dayInfoMap, which setDateList fills from a list
 * whose positions become the broadcast group positions. prepare must run again after the selected
 * time changes, or the cells show the old month.
 */
package com.arcsoft.closeli.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.ui.RecordedVideosPage;
import com.arcsoft.common.data.DateItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * One month as a grid of six weeks, starting on the locale's first day of the week. Days that hold
 * recordings are marked; the selected day is outlined. Tapping a marked day of the shown month
 * sends videodatechange with that day's list position; tapping a day of a neighbouring month or
 * flinging up or down moves the calendar through the DateChangeListener.
 */
public class MonthView extends View {
    /**
     * Only SELECTION_SELECTED draws the outline. Any other value hides it.
     */
    public static final int SELECTION_HIDDEN = 0;
    public static final int SELECTION_SELECTED = 1;

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final DateChangeListener listener;
    private final String src;
    private final String macId;
    private final int mode;
    private final Time time = new Time();
    private int selectionMode = SELECTION_SELECTED;
    /**
     * The keys have the form "yyyy-MM-dd", with a 1-based month, the same as dateKey.
     */
    private HashMap<String, DayInfo> dayInfoMap = new HashMap<String, DayInfo>();
    /** Julian day of the first cell of the grid. */
    private int firstJulianDay;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public MonthView(Context context, DateChangeListener listener, String src, String macId, int mode) {
        super(context);
        this.listener = listener;
        this.src = src;
        this.macId = macId;
        this.mode = mode;
        time.set(System.currentTimeMillis());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        markPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        selectPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setFocusable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Taking the down event lets the detector receive the rest of the gesture, so taps
                // and flings are seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onCellTapped(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are mostly sideways are ignored and left to the view's own touch
                // handling.
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                Time other = new Time(time);
                // The day is pinned to 1 before the month moves. Otherwise Jan 31 plus one month
                // would normalize to Mar 3 in a non-leap year. An upward fling, which has negative
                // velocity, moves to the next month.
                other.monthDay = 1;
                other.month += velocityY < 0 ? 1 : -1;
                other.normalize(true);
                MonthView.this.listener.onDateChanged(other, true);
                return true;
            }
        });
        prepare();
    }

    public void setSelectedTime(Time selected) {
        time.set(selected);
        time.normalize(true);
        prepare();
        invalidate();
    }

    public Time getTime() {
        return time;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        invalidate();
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setDayInfoMap(HashMap<String, DayInfo> map) {
        // A null map is replaced by an empty one, so onDraw never looks up on null.
        dayInfoMap = map != null ? map : new HashMap<String, DayInfo>();
        invalidate();
    }

    /**
     * Marks the days of a recordings list; a day's position in the list is its group position.
     */
    public void setDateList(List<DateItem> dateList) {
        HashMap<String, DayInfo> map = new HashMap<String, DayInfo>();
        if (dateList != null) {
            for (int i = 0; i < dateList.size(); i++) {
                DayInfo info = new DayInfo();
                info.setIndex(i);
                info.setDate(dateList.get(i).getDate());
                info.setStatus(dateList.get(i).getStatus());
                // If two entries share a date, the later one overwrites the earlier, so the last
                // position wins.
                map.put(info.getDate(), info);
            }
        }
        setDayInfoMap(map);
    }

    /**
     * Reloads the recording days of this camera and mode from the recordings database and redraws.
     */
    public void refresh() {
        setDateList(RecordedVideosPage.loadDateList(getContext(), src, macId, mode));
        prepare();
    }

    /**
     * Lays the grid out for the selected month: the first cell is the last first-day-of-week on
     * or before the first of the month.
     */
    public void prepare() {
        Time first = new Time(time);
        first.monthDay = 1;
        first.allDay = false;
        first.hour = 12;
        first.minute = 0;
        first.second = 0;
        // Using noon keeps the instant well inside the day, so the Julian day below is the first
        // of the month even near a daylight-saving change.
        long millis = first.normalize(true);
        int firstDayOfWeek = getContext() instanceof MonthActivity
                ? ((MonthActivity) getContext()).getFirstDayOfWeek2()
                : Calendar.getInstance().getFirstDayOfWeek();
        // Time.weekDay is 0 for Sunday, Calendar's days are 1 for Sunday.
        int offset = (first.weekDay - (firstDayOfWeek - 1) + COLUMNS) % COLUMNS;
        // Example: a month starting on Wednesday (weekDay 3) with Monday first (Calendar value 2)
        // gives an offset of (3 - 1 + 7) % 7 = 2, so the grid opens on the Monday before it. With
        // Sunday first, the offset is 3.
        firstJulianDay = Time.getJulianDay(millis, first.gmtoff) - offset;
        invalidate();
    }

    public void onAnimationFinished() {
        prepare();
        requestFocus();
    }

    private Time dayOfCell(int cell) {
        Time day = new Time(time);
        day.setJulianDay(firstJulianDay + cell);
        return day;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int cell = 0; cell < ROWS * COLUMNS; cell++) {
            Time day = dayOfCell(cell);
            float cx = (cell % COLUMNS) * cellWidth + cellWidth / 2;
            float cy = (cell / COLUMNS) * cellHeight + cellHeight / 2;
            DayInfo info = dayInfoMap.get(DayInfo.dateKey(day.year, day.month, day.monthDay));
            // An entry with status 0 is not marked. A tap on that day still broadcasts it, because
            // the tap only checks that the entry exists.
            boolean hasRecordings = info != null && info.getStatus() > 0;
            if (hasRecordings) {
                canvas.drawCircle(cx, cy, radius, markPaint);
            }
            if (selectionMode == SELECTION_SELECTED && day.year == time.year && day.month == time.month
                    && day.monthDay == time.monthDay) {
                canvas.drawCircle(cx, cy, radius, selectPaint);
            }
            // Days of the neighbouring months are greyed. Marked days get white text, which stands
            // out on the filled circle.
            if (day.month != time.month) {
                textPaint.setColor(Color.LTGRAY);
            } else {
                textPaint.setColor(hasRecordings ? Color.WHITE : Color.BLACK);
            }
            // Ascent is negative, so this shift puts the middle of the glyphs on cy.
            canvas.drawText(String.valueOf(day.monthDay), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    final void onCellTapped(float x, float y) {
        // This guards against dividing by a zero size before layout.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Clamping keeps a touch on the far edge inside the grid. For example, x equal to the
        // width would give column 7, which becomes 6.
        int column = Math.min(COLUMNS - 1, (int) (x * COLUMNS / getWidth()));
        int row = Math.min(ROWS - 1, (int) (y * ROWS / getHeight()));
        Time day = dayOfCell(row * COLUMNS + column);
        // A day of another month only asks the listener to move there. Selection and broadcast
        // happen only for days of the shown month.
        if (day.month != time.month || day.year != time.year) {
            listener.onDateChanged(day, true);
            return;
        }
        selectionMode = SELECTION_SELECTED;
        setSelectedTime(day);
        DayInfo info = dayInfoMap.get(DayInfo.dateKey(day.year, day.month, day.monthDay));
        // A day without an entry is selected and outlined, but nothing is sent and the screen
        // stays open.
        if (info != null) {
            Intent intent = new Intent("com.closeli.cotcloud.aws.videodatechange");
            intent.putExtra("com.closeli.cotcloud.aws.grouppos", info.getIndex());
            getContext().sendBroadcast(intent);
            // The month screen has done its job once a day is picked; the list opens at that day.
            if (getContext() instanceof MonthActivity) {
                ((Activity) getContext()).finish();
            }
        }
    }
}
