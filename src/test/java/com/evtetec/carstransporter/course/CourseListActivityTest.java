/*
 * Covers the runs list. The test checks its waiting and finished tabs and the delivered orders a
 * finished run opens. It also checks paging of finished runs in pages of five with a footer for
 * more, and that failed loads, both more and refresh, still complete. Rows are read by asking the
 * list's adapter for each view and skipping the header and footer items, so the checks do not
 * depend on what is scrolled into view. The footer is the adapter's last item and its text shows
 * the paging state.
 */
package com.evtetec.carstransporter.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.trans.HandleRecordActivity;
import com.evtetec.carstransporter.view.PullListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseListActivityTest extends JobTestBase {

    /** The texts of one view id in each row of the screen's list. */
    private static List<String> rows(Activity screen, int id) {
        PullListView list = screen.findViewById(R.id.xListView);
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // Positions run from after the header items to before the footer items. With one header,
        // one run and one footer the count is 3, so only position 1 is read.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static TextView footer(Activity screen) {
        PullListView list = screen.findViewById(R.id.xListView);
        // The footer is always the adapter's last item, whatever the page count.
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void myRunsShowsWaitingAndFinishedRunsAndAFinishedRunsDeliveredOrders() throws Exception {
        Activity main = login(); // the home's course row (the menu's row: MenuLeftFragmentTest)
        main.findViewById(R.id.home_course_layout).performClick();
        Activity runs = next();
        assertEquals(CourseListActivity.class, runs.getClass());
        waitFor("the waiting runs", () -> rows(runs, R.id.course_no).equals(Arrays.asList("运程YC1002")));
        assertEquals(Arrays.asList("待发运"), rows(runs, R.id.course_status));

        runs.findViewById(R.id.history_radio).performClick();
        waitFor("the finished runs", () -> rows(runs, R.id.course_no).equals(Arrays.asList("运程YC1001")));
        assertEquals(Arrays.asList("已完成"), rows(runs, R.id.course_status));
        assertEquals(Arrays.asList("上海"), rows(runs, R.id.start_city));
        assertEquals(Arrays.asList("北京"), rows(runs, R.id.dest_city));

        PullListView list = runs.findViewById(R.id.xListView);
        // Position 1 is the first run, because the header takes position 0.
        list.performItemClick(null, 1, 0);
        Activity record = next();
        assertEquals(HandleRecordActivity.class, record.getClass());
        waitFor("the delivered orders", () -> rows(record, R.id.ticket_no)
                .equals(Arrays.asList("订单号WT1001001", "订单号WT1001002")));

        runs.findViewById(R.id.imgClose).performClick();
        assertTrue(runs.isFinishing());
    }

    @Test
    public void finishedRunsArePagedWithMore() throws Exception {
        JsonArray transports = server.data().getAsJsonArray("transports");
        List<String> expected = new ArrayList<String>(Arrays.asList("运程YC1001"));
        for (int i = 1; i <= 6; i++) { // seven finished runs: a page of five, then two
            // Each copy is a deep copy of the seed's finished run at index 1 with a new number, so
            // the copies stay finished and independent.
            JsonObject run = transports.get(1).getAsJsonObject().deepCopy();
            run.addProperty("tno", "YC090" + i);
            transports.add(run);
            expected.add("运程YC090" + i);
        }
        login();
        // The screen is built by hand so the test holds its controller and can destroy it later in
        // the test.
        ActivityController<CourseListActivity> controller = Robolectric.buildActivity(CourseListActivity.class).setup();
        Activity runs = controller.get();
        runs.findViewById(R.id.history_radio).performClick();
        waitFor("the first page", () -> rows(runs, R.id.course_no).equals(expected.subList(0, 5)));
        // Seven finished runs in pages of five: the first page shows YC1001 and YC0901 to YC0904,
        // and the footer offers more.
        assertEquals("加载更多", footer(runs).getText().toString());

        server.setDown(true); // a failed "more" completes, says so and keeps its page
        footer(runs).performClick();
        waitFor("the failed more", () -> "加载更多".equals(footer(runs).getText().toString()));
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        server.setDown(false);

        footer(runs).performClick();
        // The second page adds the last two runs, making all seven rows.
        waitFor("the second page", () -> rows(runs, R.id.course_no).equals(expected));
        waitFor("the footer back", () -> "加载更多".equals(footer(runs).getText().toString()));

        footer(runs).performClick();
        // A third request finds nothing new, so the footer says there is no more and the rows stay
        // at seven.
        waitFor("no more runs", () -> "没有更多了".equals(footer(runs).getText().toString()));
        assertEquals(expected, rows(runs, R.id.course_no));

        PullListView list = runs.findViewById(R.id.xListView);
        list.performRefresh(); // a refresh starts again from the first page
        waitFor("the first page again", () -> rows(runs, R.id.course_no).equals(expected.subList(0, 5)));

        server.setDown(true); // a failed refresh completes too, even once the driver has left the screen
        list.performRefresh();
        // The screen is destroyed while the failed refresh is still in flight, so its completion
        // runs on a destroyed screen.
        controller.destroy();
        // The header is adapter item 0, and its text goes back to the pull prompt once the refresh
        // has completed.
        waitFor("the failed refresh", () -> "下拉刷新".equals(((TextView) list.getAdapter().getView(0, null, list)).getText().toString()));
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }
}
