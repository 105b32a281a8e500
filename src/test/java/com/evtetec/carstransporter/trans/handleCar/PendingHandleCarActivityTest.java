/*
 * Tests the list of orders to deliver. From the home screen it checks the header counts and paging
 * to the end of the list. It checks that a row's pop-up dims the window while it shows. It also
 * checks which screen a row opens: the identity check for one order, and a detail saying no home
 * delivery is needed for another. A second test drives a failed load-more through the shared Steps
 * helper.
 */
package com.evtetec.carstransporter.trans.handleCar;

import static com.evtetec.carstransporter.trans.Steps.click;
import static com.evtetec.carstransporter.trans.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.trans.Steps;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PendingHandleCarActivityTest extends JobTestBase {

    @Test
    public void ordersToDeliverOpenTheReceiverCheckOrTheDetail() throws Exception {
        Steps.pickedUp("B1002001", "1");
        Steps.pickedUp("B1002003", "2");
        // A car of the run set to status "4" is the one car already delivered that the header
        // counts as 已交1.
        Steps.row("cars", "A2007").addProperty("status", "4");
        Activity home = login();
        // The home screen loads its run asynchronously, so the test waits before opening the list.
        waitFor("the home's run", () -> text(home, R.id.course_no).contains("YC1002"));
        home.findViewById(R.id.handle_car).performClick();
        Activity a = next();
        ListView list = Steps.list(a, 4);
        // The counts arrive apart from the rows, so they are awaited on their own.
        waitFor("counts", () -> text(a, R.id.already_car_count).length() > 0);
        assertEquals("运程YC1002 苏A12345 订单总数8 应交17 已交1", texts(a, R.id.course_no, R.id.action_word,
                R.id.ticket_count, R.id.need_car_count, R.id.already_car_count));
        assertEquals("订单号WT1002001", Steps.text(list, 1, R.id.ticket_no));
        a.findViewById(R.id.pull_more).performClick();
        waitFor("no more", () -> "没有更多了".equals(text(a, R.id.pull_more)));

        list.getChildAt(1).findViewById(R.id.top_layout).performClick();
        // While the row's dialog is open the window sits at half alpha. Dismissing it and idling
        // the main looper must bring the alpha back to 1.
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);

        // Row 1, set up with "1", opens the identity check. Row 2, set up with "2", opens a detail
        // noting no home delivery.
        click(list, 1);
        assertEquals(HandleIdentityActivity.class, next().getClass());
        click(list, 2);
        assertEquals("订单号WT1002003 不需要上门交车", texts(next(), R.id.ticket_no, R.id.need_get_car_home));
    }

    @Test
    public void aFailedLoadMoreEndsSaysSoAndKeepsThePage() throws Exception {
        // Eight orders are set up so that the list has more than its first page to load.
        for (int i = 1; i <= 8; i++) Steps.pickedUp("B100200" + i, "1");
        Activity a = start(PendingHandleCarActivity.class, new Intent().putExtra("courseNo", "YC1002"));
        Steps.failedMoreThenPage2(a, Steps.list(a, 7), 10);
    }
}
