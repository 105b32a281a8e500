/*
 * Robolectric tests for the pick-up order list of run YC1002. The first test comes from the home
 * screen and checks the run's counts, paging, refresh and the receiver call dialog, then opens an
 * order. The second test starts the screen directly and checks how failed requests are handled.
 */
package com.evtetec.carstransporter.trans.getCar;

import static com.evtetec.carstransporter.trans.Steps.click;
import static com.evtetec.carstransporter.trans.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.trans.Steps;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PendingGetCarActivityTest extends JobTestBase {

    @Test
    public void ordersToPickUpFromTheHome() throws Exception {
        Activity home = login();
        // Waits until the home screen shows run YC1002 before opening its pick-up list.
        waitFor("the home's run", () -> text(home, R.id.course_no).contains("YC1002"));
        home.findViewById(R.id.get_car).performClick();
        Activity a = next();
        ListView list = Steps.list(a, 7); // the first page's 5 orders
        // The counts arrive separately from the list rows, so they are waited for on their own.
        waitFor("counts", () -> text(a, R.id.already_car_count).length() > 0);
        assertEquals("运程YC1002 苏A12345 订单总数8 应提17 已提0", texts(a, R.id.course_no, R.id.action_word,
                R.id.ticket_count, R.id.need_car_count, R.id.already_car_count));

        // Page 2 brings the list to 8 orders plus header and footer (10 rows), and a further click
        // finds nothing more.
        a.findViewById(R.id.pull_more).performClick();
        waitFor("page 2", () -> list.getAdapter().getCount() == 10);
        a.findViewById(R.id.pull_more).performClick();
        waitFor("no more", () -> "没有更多了".equals(text(a, R.id.pull_more)));
        // A down at y 20 and an up at y 220 make a 200-pixel drag, which pulls to refresh. The
        // refresh resets the list to page 1 and the footer back to 加载更多.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 220, 0));
        waitFor("page 1 again", () -> list.getAdapter().getCount() == 7 && "加载更多".equals(text(a, R.id.pull_more)));

        // Tapping the row's top part opens a dialog and dims the window to alpha 0.5. The call
        // button then dials the receiver's number, and the alpha is back to 1 once the main looper
        // idles.
        list.getChildAt(1).findViewById(R.id.top_layout).performClick();
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
        ShadowDialog.getLatestDialog().findViewById(R.id.call_receiver).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);

        // Row 0 is the header, so child 1 is the first order, WT1002001.
        click(list, 1);
        assertEquals("订单号WT1002001", text(next(), R.id.ticket_no));
    }

    @Test
    public void aFailedRefreshOrLoadMoreEndsSaysSoAndKeepsThePage() throws Exception {
        Activity a = start(PendingGetCarActivity.class, new Intent().putExtra("courseNo", "YC1002"));
        ListView list = Steps.list(a, 7);
        Steps.failedPull(a, list);
        Steps.failedMoreThenPage2(a, list, 10);
    }
}
