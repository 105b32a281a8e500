/*
 * Checks PullListView's pull-to-refresh. A drag that starts at the top and is long enough calls
 * the listener once and shows the refreshing header until refreshComplete. A short drag, or a long
 * one begun with the list scrolled away from the top, does nothing.
 */
package com.evtetec.carstransporter.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtetec.carstransporter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullListViewTest {

    /**
     * Counts listener calls; JUnit makes a new instance for each test method, so it starts at 0.
     */
    private int refreshes;

    /**
     * Sends a down and an up event 20 ms apart, with no moves in between, then idles the main
     * looper so that any work the list posted has run before the assertions.
     */
    private static void drag(PullListView list, float fromY, float toY) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAFullPullAtTheTopRefreshes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PullListView list = new PullListView(a);
        TextView header = list.findViewById(R.id.pull_header);
        // Forty rows, so that the list can scroll and setSelection(10) takes it away from the top.
        list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, java.util.Collections.nCopies(40, "row")));
        list.setOnRefreshListener(() -> refreshes++);
        a.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        drag(list, 10, 50); // shorter than 60 dp
        assertEquals(0, refreshes);
        // A drag from 10 to 300 covers 290 units, well past the threshold that the 40-unit drag
        // above missed.
        drag(list, 10, 300);
        assertEquals(1, refreshes);
        assertEquals("正在刷新...", header.getText().toString());
        list.refreshComplete();
        assertEquals("下拉刷新", header.getText().toString());
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 10, 300); // from row 10
        assertEquals(1, refreshes);
    }
}
