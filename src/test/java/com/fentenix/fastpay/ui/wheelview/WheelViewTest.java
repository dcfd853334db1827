/*
 * Builds the year and month wheels from the expiry dialog layout and gives both the same change
 * listener, five visible rows and no wrapping. The tests then feed raw touch events to see which
 * item a drag or a tap settles on. Every change is stored as an old/new index pair in changes, and
 * the tests count and read those pairs.
 */
package com.fentenix.fastpay.ui.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.fentenix.R;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The expiry wheels of DateDialog, set up from its layout as DateDialog sets them up (DateDialog
 * itself does not compile yet).
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private ArrayWheelAdapter yearAdapter;
    /**
     * Each entry is {oldValue, newValue}; setting item 0 in setUp records none, which the end-stop
     * test's empty-list check shows.
     */
    private final List<int[]> changes = new ArrayList<int[]>();

    @Before
    public void setUp() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(context).inflate(R.layout.fentenix_oneclickpay_layout_date_view, null);
        yearWheel = root.findViewById(R.id.v_year);
        monthWheel = root.findViewById(R.id.v_month);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changes.add(new int[] {oldValue, newValue});
            }
        };
        // Item i holds the text of 2014 + i, 31 items in all, so index 2 is the label asserted in
        // the drag test.
        String[] years = new String[31];
        for (int i = 0; i <= 30; ++i) {
            years[i] = 2014 + i + "";
        }
        yearAdapter = new ArrayWheelAdapter(years);
        for (WheelView wheel : new WheelView[] {yearWheel, monthWheel}) {
            wheel.addChangingListener(listener);
            wheel.setCyclic(false);
            wheel.setVisibleItems(5);
        }
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCurrentItem(0);
        monthWheel.setAdapter(new ArrayWheelAdapter(context.getResources().getStringArray(R.array.fentenix_month)));
        monthWheel.setCurrentItem(0);
        // The layout is attached and the looper idled so the wheels are measured before row()
        // reads their height.
        context.setContentView(root);
        ShadowLooper.idleMainLooper();
    }

    /** Moves a finger slowly from fromY to toY on the wheel (no fling), then lets it settle. */
    private static void drag(View wheel, float fromY, float toY) {
        // Ten moves 50 ms apart cover the distance evenly; a last move at toY after a 500 ms pause
        // leaves almost no speed, so lifting the finger does not fling.
        long t = SystemClock.uptimeMillis();
        long down = t;
        float x = wheel.getWidth() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            t += 50;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        t += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, toY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t + 500, MotionEvent.ACTION_UP, x, toY, 0));
        // Two seconds of looper time let the wheel finish snapping to the nearest row.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static float row(View wheel) {
        // Five visible rows share the height, so one row is a fifth of it.
        return wheel.getHeight() / 5f;
    }

    @Test
    public void draggingUpPicksALaterYearAndTellsTheListener() {
        float middle = yearWheel.getHeight() / 2f;
        // The finger moves up 2.3 rows, which snaps to two rows: two changes, the second from
        // index 1 to 2.
        drag(yearWheel, middle + row(yearWheel), middle - 1.3f * row(yearWheel));

        assertEquals(5 * row(yearWheel), yearWheel.getHeight(), 0.01f);
        assertEquals(2, changes.size());
        assertEquals(1, changes.get(1)[0]);
        assertEquals(2, changes.get(1)[1]);
        assertEquals("2016", yearAdapter.getItem(changes.get(1)[1]));
    }

    @Test
    public void wheelStopsAtItsEndsUnlessCyclic() {
        float middle = monthWheel.getHeight() / 2f;
        // Dragging down 1.2 rows from item 0 would go before the first month, so a non-cyclic
        // wheel stays put and records nothing.
        drag(monthWheel, middle - row(monthWheel), middle + 0.2f * row(monthWheel));
        assertEquals(0, changes.size());

        monthWheel.setCyclic(true);
        // Once cyclic, the same one-row move wraps from item 0 to the last month at index 11.
        drag(monthWheel, middle - row(monthWheel), middle + 0.2f * row(monthWheel));
        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(11, changes.get(0)[1]);
    }

    @Test
    public void tappingARowBelowTheMiddlePicksIt() {
        long t = SystemClock.uptimeMillis();
        float x = monthWheel.getWidth() / 2f;
        // Two rows below the middle is the row of item 2, counting from the current item 0.
        float y = monthWheel.getHeight() / 2f + 2 * row(monthWheel);
        monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(2, changes.get(changes.size() - 1)[1]);
    }
}
