/*
 * Exercises the app's own views outside any screen: a settings row's switch and subtitle, a seek
 * bar's section ends, the two pull-to-refresh lists, a paging layout and a drag-to-reorder camera
 * list. Gestures are built as MotionEvent sequences. pull feeds them straight to onTouchEvent
 * through send, while the drag test sends them through dispatchTouchEvent, so the DragController
 * set as the touch listener sees them. Both helpers recycle each event right after delivering it.
 */
package com.arcsoft.closeli.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.arcsoft.closeli.dragsort.DragController;
import com.arcsoft.closeli.dragsort.ItemDropListener;
import com.arcsoft.ipcameratablet.widget.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The rules of the app's own views that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingItemSwitchTellsItsListenerOnlyWhenAsked() {
        SettingItemView item = new SettingItemView(context);
        final List<Boolean> heard = new ArrayList<Boolean>();
        item.setOnSwitchCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                heard.add(isChecked);
            }
        });

        // The second argument decides whether the listener is told: false changes the state
        // silently, true notifies, as the empty list and then the single false entry show.
        item.setChecked(true, false);
        assertTrue(item.isChecked());
        assertTrue(heard.isEmpty());

        item.setChecked(false, true);
        assertFalse(item.isChecked());
        assertEquals(1, heard.size());
        assertFalse(heard.get(0));
    }

    @Test
    public void settingItemSubtitleShowsOnlyInTheTwoLineStyle() {
        SettingItemView item = new SettingItemView(context);
        item.setSubtitleText("30 days");
        // Found by its text rather than by an id, and kept, so the same view object is checked
        // after each style change.
        TextViewFinder subtitle = new TextViewFinder(item, "30 days");
        assertEquals(View.VISIBLE, subtitle.view.getVisibility());

        // The one-line style hides the subtitle view (GONE) rather than removing it, which is why
        // the view found earlier can be checked again after switching back.
        item.setStyle(SettingItemView.STYLE_TITLE);
        assertEquals(View.GONE, subtitle.view.getVisibility());
        item.setStyle(SettingItemView.STYLE_TITLE_SUBTITLE);
        assertEquals(View.VISIBLE, subtitle.view.getVisibility());
    }

    @Test
    public void drawSeekBarSectionEndsAreTheLevelPositions() {
        DrawSeekBar bar = new DrawSeekBar(context);
        // With four sections the bar's maximum is 100, the scale each section end is multiplied by
        // below.
        bar.setSection(4);
        assertEquals(100, bar.getMax());
        double[] ends = DrawSeekBar.SECTION_POSITIONS;
        assertEquals(4, ends.length);
        // Scaled by the bar's maximum the ends are the level keys 0, 33, 66 and 100.
        int[] keys = new int[ends.length];
        for (int i = 0; i < ends.length; i++) {
            // The int cast truncates, so an end only has to fall inside the unit above its key:
            // anything from 0.33 up to just under 0.34 gives 33.
            keys[i] = (int) (ends[i] * bar.getMax());
        }
        assertArrayEquals(new int[] {0, 33, 66, 100}, keys);
    }

    @Test
    public void pullingPullToRefreshListViewCallsRefreshOnce() {
        PullToRefreshListView list = new PullToRefreshListView(context);
        RecordingListener listener = new RecordingListener();
        list.setXListViewListener(listener);

        // 300 pixels in ten moves of 30 is long enough to start a refresh.
        pull(list, 300);
        assertEquals(1, listener.refreshes);

        // While refreshing a second pull starts nothing; after stopRefresh it does.
        pull(list, 300);
        // A pull made while a refresh is still running starts no second one.
        assertEquals(1, listener.refreshes);
        // Ending the refresh is what lets the next pull count again.
        list.stopRefresh();
        pull(list, 300);
        assertEquals(2, listener.refreshes);
    }

    @Test
    public void shortPullOnXListViewDoesNotRefreshButAFullOneDoes() {
        XListView list = new XListView(context);
        RecordingListener listener = new RecordingListener();
        list.setXListViewListener(listener);

        // 40 pixels in ten 4-pixel moves stays short of the point where the lift starts a refresh;
        // the 300-pixel pull that follows passes it.
        pull(list, 40);
        assertEquals(0, listener.refreshes);
        pull(list, 300);
        assertEquals(1, listener.refreshes);
    }

    @Test
    public void scrollLayoutPagesWithinItsPagesAndReportsThePage() {
        ScrollLayout layout = new ScrollLayout(context);
        // Three child views give pages 0 to 2.
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(context));
        }
        final List<Integer> pages = new ArrayList<Integer>();
        layout.setPageListener(new ScrollLayout.PageListener() {
            @Override
            public void page(int which) {
                pages.add(which);
            }
        });

        layout.snapToScreen(1);
        assertTrue(layout.hasPrevious());
        assertTrue(layout.hasNext());

        // Targets outside the pages are clamped: 5 lands on page 2 and -1 on page 0.
        layout.snapToScreen(5);
        assertFalse(layout.hasNext());

        layout.snapToScreen(-1);
        assertFalse(layout.hasPrevious());

        // The listener hears one page per snap, in the order 1, 2, 0. It gets the clamped page,
        // not the requested one.
        assertEquals(3, pages.size());
        assertEquals(Integer.valueOf(1), pages.get(0));
        assertEquals(Integer.valueOf(2), pages.get(1));
        assertEquals(Integer.valueOf(0), pages.get(2));
    }

    @Test
    public void draggingACameraRowDropsItWhereItIsLeft() {
        // The list lives in a real activity and the looper is idled, so rows are laid out;
        // getChildAt, getTop and getHeight below depend on that layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraListView list = new CameraListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"A", "B", "C", "D"}));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        DragController controller = new DragController(list);
        // With DRAG_ON_DOWN the drag starts on the down event itself, as the isRefreshing check
        // right after it shows.
        controller.setDragInitMode(DragController.DRAG_ON_DOWN);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        final List<int[]> drops = new ArrayList<int[]>();
        list.setDropListener(new ItemDropListener() {
            @Override
            public void onDrop(int from, int to) {
                drops.add(new int[] {from, to});
            }
        });

        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        int x = first.getWidth() / 2;
        long time = SystemClock.uptimeMillis();
        dispatch(list, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, first.getTop() + 5, 0));
        // isRefreshing is true from the down event until after the up, bracketing the drag.
        assertTrue(list.isRefreshing());
        // The target y puts the dragged row's centre over the third row's centre. The finger went
        // down 5 px below the first row's top, so the move takes half a row height off the third
        // row's centre and adds those 5 px back. For example, with 48 px rows the third spans 96
        // to 144, giving 120 - 24 + 5 = 101.
        dispatch(list, MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x,
                (third.getTop() + third.getBottom()) / 2 - first.getHeight() / 2 + 5, 0));
        dispatch(list, MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x,
                (third.getTop() + third.getBottom()) / 2 - first.getHeight() / 2 + 5, 0));

        assertFalse(list.isRefreshing());
        assertEquals(1, drops.size());
        // The drop reports the original position 0 and the target position 2, in that order.
        assertArrayEquals(new int[] {0, 2}, drops.get(0));
    }

    /**
     * dispatchTouchEvent passes the event to the view's OnTouchListener, here the DragController,
     * before onTouchEvent. send below calls onTouchEvent directly, bypassing any listener.
     */
    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at the top of the view, moved down by distance pixels, and lifted. */
    private static void pull(View view, int distance) {
        // The finger goes down at (10, 10) and is lifted 120 ms later at 10 + distance.
        long time = SystemClock.uptimeMillis();
        send(view, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Ten moves 10 ms apart, each y at 10 + distance * step / 10, so a 300 pull passes 40, 70
        // and so on up to 310. The float division keeps fractions for distances that are not
        // multiples of 10.
        for (int step = 1; step <= 10; step++) {
            send(view, MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 10,
                    10 + distance * step / 10f, 0));
        }
        send(view, MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    private static void send(View view, MotionEvent event) {
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Counts onRefresh calls. XListView also accepts it through setXListViewListener, so one
     * recorder serves both list types.
     */
    private static class RecordingListener implements PullToRefreshListView.XListViewListener {
        int refreshes;

        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        public void onLoadMore() {
        }
    }

    /** Finds the TextView in a view tree that shows the given text. */
    private static class TextViewFinder {
        /**
         * Null when no TextView in the tree shows the text, so the test then fails on its first
         * use of the view.
         */
        final View view;

        TextViewFinder(View root, String text) {
            view = find(root, text);
        }

        /**
         * Searches depth-first, children in index order, and returns the first TextView whose text
         * equals the string; it returns null when none does.
         */
        private static View find(View root, String text) {
            if (root instanceof android.widget.TextView
                    && text.contentEquals(((android.widget.TextView) root).getText())) {
                return root;
            }
            if (root instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
