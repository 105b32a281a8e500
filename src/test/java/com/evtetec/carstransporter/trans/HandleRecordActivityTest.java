/*
 * Robolectric test of the handle-record list. It checks that a failed refresh and a failed
 * load-more each end with a toast and keep the current page, and that loading page 2 then works.
 */
package com.evtetec.carstransporter.trans;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evtetec.carstransporter.JobTestBase;

import org.junit.Test;

public class HandleRecordActivityTest extends JobTestBase {

    @Test
    public void aFailedRefreshOrLoadMoreEndsSaysSoAndKeepsThePage() throws Exception {
        // Sets orders B1002001 to B1002008 to status "5". The first page shows 5 of them plus
        // header and footer (7 rows), and page 2 brings all 8 (10 rows).
        for (int i = 1; i <= 8; i++) Steps.row("orders", "B100200" + i).addProperty("status", "5");
        Activity a = start(HandleRecordActivity.class, new Intent().putExtra("courseNo", "YC1002"));
        ListView list = Steps.list(a, 7);
        Steps.failedPull(a, list);
        Steps.failedMoreThenPage2(a, list, 10);
    }
}
