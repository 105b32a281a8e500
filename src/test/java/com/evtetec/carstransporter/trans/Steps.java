package com.evtetec.carstransporter.trans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;


/** Steps the car job tests share: the backend's rows, list rows and a car's check. */
public final class Steps extends JobTestBase {

    public static JsonObject row(String list, String id) {
        for (JsonElement e : server.data().getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(o.get(list.equals("cars") ? "autonoId" : "billNo").getAsString())) return o;
        }
        throw new AssertionError(list + " has no " + id);
    }

    /** The named fields of a row, joined by spaces. */
    public static String fields(String list, String id, String... names) {
        String s = "";
        for (String n : names) s += (s.isEmpty() ? "" : " ") + row(list, id).get(n).getAsString();
        return s;
    }

    public static String upload(int i) {
        return server.data().getAsJsonArray("uploads").get(i).getAsJsonObject().get("path").getAsString();
    }

    /** Puts an order in the state after its cars were picked up: order 4, its cars 3. */
    public static void pickedUp(String billNo, String checkStatus) {
        row("orders", billNo).addProperty("status", "4");
        row("orders", billNo).addProperty("checkStatus", checkStatus);
        for (JsonElement e : server.data().getAsJsonArray("cars")) {
            if (billNo.equals(e.getAsJsonObject().get("billNo").getAsString())) e.getAsJsonObject().addProperty("status", "3");
        }
    }

    /** The screen's pull list once the adapter holds n rows (with its header and footer). */
    public static ListView list(Activity a, int n) throws Exception {
        ListView list = a.findViewById(R.id.xListView);
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    /** The texts of the named views, joined by spaces. */
    public static String texts(View v, int... ids) {
        String s = "";
        for (int id : ids) s += (s.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
        return s;
    }

    public static String texts(Activity a, int... ids) {
        return texts(a.getWindow().getDecorView(), ids);
    }

    public static String text(AdapterView<?> list, int child, int id) {
        return texts(list.getChildAt(child), id);
    }

    public static void click(AdapterView<?> list, int child) {
        list.performItemClick(list.getChildAt(child), child + list.getFirstVisiblePosition(), 0);
    }

    public static void typeEach(Activity a, String digits, int... ids) {
        for (int i = 0; i < digits.length(); i++) type(a, ids[i], digits.substring(i, i + 1));
    }

    /** Takes the sheet photo on a check screen and waits until it is shown. */
    public static void sheet(Activity check) throws Exception {
        ImageView sheet = check.findViewById(R.id.check_car_img);
        Drawable before = sheet.getDrawable();
        sheet.performClick();
        photo(check, true);
        waitFor("the sheet photo shown", () -> sheet.getDrawable() != before);
    }

    /** Checks car i of a detail: the sheet photo, with a remark also a condition photo; saves. */
    public static Activity checkCar(Activity detail, AdapterView<?> cars, int i, String remark) throws Exception {
        click(cars, i);
        Activity check = next();
        sheet(check);
        if (remark != null) {
            AdapterView<?> grid = check.findViewById(R.id.gridview);
            click(grid, 0);
            photo(check, false);
            waitFor("the condition photo", () -> grid.getChildCount() == 2);
            type(check, R.id.remark, remark);
        }
        check.findViewById(R.id.save).performClick();
        waitFor("saved", check::isFinishing);
        shadowOf(detail).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
        return check;
    }

    /** With the backend down a pull to refresh ends and says 请求失败. */
    public static void failedPull(Activity a, ListView list) throws Exception {
        server.setDown(true);
        ShadowToast.reset();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 220, 0));
        waitFor("the refresh ended", () -> "下拉刷新".equals(text(a, R.id.pull_header)));
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        server.setDown(false);
    }

    /** With the backend down 加载更多 ends and says 请求失败; back up, it loads page 2 (n rows). */
    public static void failedMoreThenPage2(Activity a, ListView list, int n) throws Exception {
        server.setDown(true);
        ShadowToast.reset();
        a.findViewById(R.id.pull_more).performClick();
        waitFor("加载更多 again", () -> "加载更多".equals(text(a, R.id.pull_more)));
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        server.setDown(false);
        a.findViewById(R.id.pull_more).performClick();
        waitFor("page 2", () -> list.getAdapter().getCount() == n);
    }
}
