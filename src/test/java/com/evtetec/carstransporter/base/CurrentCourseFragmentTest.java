/*
 * Drives the home screen's current-run card against the fake server's transports and cars, which
 * each test edits in place before login or before a refresh. Helpers find a run by number, set the
 * status of every car on run YC1002, log in and wait for the card or the no-data layout, refresh
 * and wait for a text, and confirm a dialog. The tests cover the card's texts and the screens its
 * rows open. They also cover reloading by refresh and by broadcast, a failed refresh, having no
 * current run, leaving and arriving, editing free positions, and how the buttons are enabled by
 * run status and car counts.
 */
package com.evtetec.carstransporter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.course.CourseListActivity;
import com.evtetec.carstransporter.trans.HandleRecordActivity;
import com.evtetec.carstransporter.trans.getCar.PendingGetCarActivity;
import com.evtetec.carstransporter.trans.handleCar.PendingHandleCarActivity;
import com.evtetec.carstransporter.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CurrentCourseFragmentTest extends JobTestBase {

    /**
     * Returns the live JSON object from the server data, so properties set on it change what the
     * next request sees; a run number that is not there fails the test.
     */
    private JsonObject run(String tno) {
        for (JsonElement e : server.data().getAsJsonArray("transports")) {
            if (e.getAsJsonObject().get("tno").getAsString().equals(tno)) return e.getAsJsonObject();
        }
        throw new AssertionError(tno);
    }

    /** Sets every car of the current run YC1002 to the given status. */
    private void carsOfRun(String status) {
        for (JsonElement e : server.data().getAsJsonArray("cars")) {
            // Cars are matched by bill number prefix B1002, which is how this data ties cars to
            // run YC1002.
            if (e.getAsJsonObject().get("billNo").getAsString().startsWith("B1002")) {
                e.getAsJsonObject().addProperty("status", status);
            }
        }
    }

    private static Activity home() throws Exception {
        final Activity main = login();
        // Either outcome ends the wait: a run number shown on the card, or the no-data layout for
        // a driver without a current run.
        waitFor("the home", () -> text(main, R.id.course_no).length() > 0
                || main.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        return main;
    }

    private static void refresh(final Activity main, final int id, final String expected) throws Exception {
        main.findViewById(R.id.home_refresh_layout).performClick();
        // The progress dialog is captured right after the click, so the wait checks that this
        // refresh's dialog has closed and not some earlier one.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(expected, () -> !progress.isShowing() && expected.equals(text(main, id)));
    }

    /**
     * In these confirm dialogs the negative button is the one that goes ahead; the positive one
     * cancels, as the last test shows.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
    }

    @Test
    public void homeShowsTheCurrentRunAndItsRowsOpenTheirScreens() throws Exception {
        final Activity main = home();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("运程YC1002", text(main, R.id.course_no));
        assertEquals("上海", text(main, R.id.start_place));
        assertEquals("北京", text(main, R.id.dest_place));
        assertEquals("苏A12345", text(main, R.id.driver_car_no));
        assertEquals("计划", text(main, R.id.from_plan_or_real));
        assertEquals("06-20 08:00", text(main, R.id.from_data));
        assertEquals("周五", text(main, R.id.from_day));
        assertEquals("06-22 18:00", text(main, R.id.dest_data));
        assertEquals("周日", text(main, R.id.dest_day));
        assertEquals("待发运", text(main, R.id.course_status));
        // Free positions 2 of 17 total, with all 17 seed cars still to pick up and none to
        // deliver.
        assertEquals("2", text(main, R.id.left_pos_count));
        assertEquals("17", text(main, R.id.total_pos_count));
        assertEquals("17辆车待提", text(main, R.id.pending_get_num));
        assertEquals("通知：您有17辆车待提、0辆待交付", text(main, R.id.notice));
        assertEquals("启程", text(main, R.id.start_off));
        assertTrue(main.findViewById(R.id.start_off).isEnabled());
        assertTrue(main.findViewById(R.id.get_car).isEnabled());
        assertFalse(main.findViewById(R.id.handle_car).isEnabled());

        // refresh reloads behind the progress dialog
        run("YC1002").addProperty("leftPositions", "5");
        // The run's free positions were changed to 5 on the server just before this, so showing 5
        // proves the home reloaded rather than kept its old data.
        main.findViewById(R.id.home_refresh_layout).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor("the new free positions", () -> "5".equals(text(main, R.id.left_pos_count)) && !progress.isShowing());
        // so does the "refresh_home" broadcast the pick-up and delivery screens send
        run("YC1002").addProperty("leftPositions", "6");
        // The home reloads on this broadcast alone, with no click; the value 6 tells this reload
        // apart from the refresh before it.
        main.sendBroadcast(new Intent("refresh_home"));
        waitFor("the broadcast's reload", () -> "6".equals(text(main, R.id.left_pos_count)));

        main.findViewById(R.id.home_course_layout).performClick();
        assertEquals(CourseListActivity.class, next().getClass());
        main.findViewById(R.id.handle_car_list_layout).performClick();
        Activity record = next();
        assertEquals(HandleRecordActivity.class, record.getClass());
        // The record and pick-up screens both receive the run number as the courseNo extra.
        assertEquals("YC1002", record.getIntent().getStringExtra("courseNo"));
        main.findViewById(R.id.get_car).performClick();
        Activity get = next();
        assertEquals(PendingGetCarActivity.class, get.getClass());
        assertEquals("YC1002", get.getIntent().getStringExtra("courseNo"));

        // once under way with a car picked up, "handle car" is enabled and opens the delivery list
        run("YC1002").addProperty("status", "2");
        // Status 3 on every car, together with run status 2, is the state the code treats as under
        // way with cars picked up.
        carsOfRun("3");
        refresh(main, R.id.course_status, "运输中");
        assertTrue(main.findViewById(R.id.handle_car).isEnabled());
        main.findViewById(R.id.handle_car).performClick();
        assertEquals(PendingHandleCarActivity.class, next().getClass());
    }

    @Test
    public void aFailedRefreshClosesItsProgressAndSaysSo() throws Exception {
        Activity main = home();
        // From here every request fails, so the refresh must still close its progress dialog and
        // show the failure toast.
        server.setDown(true);
        main.findViewById(R.id.home_refresh_layout).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the progress closed", () -> !progress.isShowing());
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoCurrentRunTheNoDataLayoutShows() throws Exception {
        // Run status 3 is finished, so the driver has no current run and the home shows the
        // no-data layout.
        run("YC1002").addProperty("status", "3");
        Activity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.course_detail).getVisibility());
        assertEquals("暂无运程", text(main, R.id.no_data_text));
    }

    @Test
    public void leaveThenArrive() throws Exception {
        final Activity main = home();
        main.findViewById(R.id.start_off).performClick();
        // The same start_off button leaves or arrives depending on run status; here its dialog
        // asks about leaving.
        assertEquals("您确定要启程吗？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        confirm();
        waitFor("the run under way", () -> "运输中".equals(text(main, R.id.course_status)));
        JsonObject run = run("YC1002");
        assertEquals("2", run.get("status").getAsString());
        assertEquals("实际", text(main, R.id.from_plan_or_real));
        // After leaving, the card switches from the planned start time to the run's real start
        // time, formatted the same way.
        assertEquals(Util.getTimeStr(run.get("realStartTime").getAsString()), text(main, R.id.from_data));
        assertEquals("到达", text(main, R.id.start_off));
        assertFalse(main.findViewById(R.id.start_off).isEnabled());

        // Setting every car to status 4 is what enables the arrive button after a refresh.
        carsOfRun("4");
        main.findViewById(R.id.home_refresh_layout).performClick();
        waitFor("arrive enabled", () -> main.findViewById(R.id.start_off).isEnabled());
        main.findViewById(R.id.start_off).performClick();
        assertEquals("您确定运程已经完成了吗？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        confirm();
        waitFor("the run done", () -> main.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        // run still refers to the live server object, so reading it after arrival sees the status
        // 3 and the non-empty real arrival time the server wrote.
        assertEquals("3", run.get("status").getAsString());
        assertFalse(run.get("realDesTime").getAsString().isEmpty());
    }

    @Test
    public void updateFreePositions() throws Exception {
        final Activity main = home();
        // The positions dialog opens after a wait, so the test polls until it has its space_num
        // field.
        main.findViewById(R.id.update_pos).performClick();
        waitFor("the positions dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.space_num) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2", text(dialog, R.id.space_num));
        assertEquals("总仓位17", text(dialog, R.id.space_total));
        dialog.findViewById(R.id.space_add).performClick();
        dialog.findViewById(R.id.space_add).performClick();
        dialog.findViewById(R.id.space_sub).performClick();
        // Starting at 2 free positions, add, add, sub gives 2 + 1 + 1 - 1 = 3.
        assertEquals("3", text(dialog, R.id.space_num));
        confirm();
        waitFor("the new free positions", () -> "3".equals(text(main, R.id.left_pos_count)));
        assertEquals("3", run("YC1002").get("leftPositions").getAsString());
        assertEquals("更新仓位成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonRulesFollowStatusAndCounts() throws Exception {
        // under way, all picked up but not all delivered: no "get car", arrive still greyed
        run("YC1002").addProperty("status", "2");
        carsOfRun("3");
        final Activity main = home();
        assertFalse(main.findViewById(R.id.get_car).isEnabled());
        assertTrue(main.findViewById(R.id.handle_car).isEnabled());
        assertEquals("到达", text(main, R.id.start_off));
        assertFalse(main.findViewById(R.id.start_off).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pending_handle_num).getVisibility());

        // waiting to leave: "handle car" greyed whatever the count, its count hidden
        run("YC1002").addProperty("status", "1");
        refresh(main, R.id.course_status, "待发运");
        assertFalse(main.findViewById(R.id.handle_car).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.pending_handle_num).getVisibility());
        assertEquals("启程", text(main, R.id.start_off));

        // cancelling the leave dialog sends nothing
        main.findViewById(R.id.start_off).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The positive button cancels, so the dialog closes and the run status on the server stays
        // 1.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        refresh(main, R.id.course_status, "待发运");
        assertEquals("1", run("YC1002").get("status").getAsString());
    }

    /**
     * Reads a TextView inside a dialog, which the shared text helper (it takes an Activity) does
     * not cover.
     */
    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
