package com.evtetec.carstransporter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.carstransporter.base.OffWorkActivity;
import com.evtetec.carstransporter.course.CourseListActivity;
import com.evtetec.carstransporter.course.HistoryTicketDetailActivity;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.entity.VIN;
import com.evtetec.carstransporter.jpush.JPushActivity;
import com.evtetec.carstransporter.login.FastLoginActivity;
import com.evtetec.carstransporter.login.ForgetPasswordActivity;
import com.evtetec.carstransporter.login.LoginActivity;
import com.evtetec.carstransporter.message.MessageActivity;
import com.evtetec.carstransporter.setting.SettingActivity;
import com.evtetec.carstransporter.setting.SuggestionActivity;
import com.evtetec.carstransporter.about.AboutUsActivity;
import com.evtetec.carstransporter.trans.HandleRecordActivity;
import com.evtetec.carstransporter.trans.Steps;
import com.evtetec.carstransporter.trans.getCar.GetVinActivity;
import com.evtetec.carstransporter.trans.getCar.PendingGetCarActivity;
import com.evtetec.carstransporter.trans.getCar.PendingGetDetailActivity;
import com.evtetec.carstransporter.trans.handleCar.HandleCheckActivity;
import com.evtetec.carstransporter.trans.handleCar.HandleCheckFirstActivity;
import com.evtetec.carstransporter.trans.handleCar.HandleCodeActivity;
import com.evtetec.carstransporter.trans.handleCar.HandleIdentityActivity;
import com.evtetec.carstransporter.trans.handleCar.PendingHandleCarActivity;
import com.evtetec.carstransporter.trans.handleCar.PendingHandleDetailActivity;
import com.evtetec.carstransporter.userinfo.EditPersonInfoActivity;
import com.evtetec.carstransporter.userinfo.ModifyPasswordActivity;
import com.evtetec.carstransporter.userinfo.ModifyPhoneActivity;
import com.evtetec.carstransporter.view.image.ImagePagerActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensShot extends JobTestBase {

    static void settle() throws Exception {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(String name, Bitmap bitmap) throws Exception {
        new File("/tmp/shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void shot(String name, Activity a) throws Exception {
        settle();
        View root = a.getWindow().getDecorView();
        save(name, draw(root));
        dump(name, root);
    }

    static void shotDialog(String name, Activity a, Dialog d) throws Exception {
        settle();
        View root = a.getWindow().getDecorView();
        Bitmap base = draw(root);
        Canvas c = new Canvas(base);
        c.drawColor(0x80000000);
        View dv = d.getWindow().getDecorView();
        if (dv.getWidth() == 0) {
            dv.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
        }
        c.save();
        c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
        dv.draw(c);
        c.restore();
        save(name, base);
        dump(name, dv);
    }

    static void dump(String name, View root) throws Exception {
        try (PrintWriter out = new PrintWriter("/tmp/shots/" + name + ".txt", "UTF-8")) {
            dump(root, out, "");
        }
    }

    static void dump(View v, PrintWriter out, String indent) {
        String id = "";
        try {
            if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            id = "" + v.getId();
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVIS";
        String extra = "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            extra = " \"" + t.getText() + "\" color=" + Integer.toHexString(t.getCurrentTextColor())
                    + " size=" + t.getTextSize() + " lines=" + t.getLineCount();
        }
        Drawable bg = v.getBackground();
        if (bg instanceof ColorDrawable) extra += " bg=" + Integer.toHexString(((ColorDrawable) bg).getColor());
        else if (bg != null) extra += " bg=" + bg.getClass().getSimpleName();
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            Drawable d = ((ImageView) v).getDrawable();
            extra += " img=" + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
        }
        out.println(indent + v.getClass().getSimpleName() + " " + id + " [" + loc[0] + "," + loc[1] + " "
                + v.getWidth() + "x" + v.getHeight() + "]" + vis + extra);
        if (v.getVisibility() == View.GONE) return;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), out, indent + "  ");
            }
        }
    }

    static Intent ticket(String billNo) {
        return new Intent().putExtra("ticket", new Gson().fromJson(Steps.row("orders", billNo), Ticket.class));
    }

    @Test
    public void home() throws Exception {
        final Activity main = login();
        waitFor("the home", () -> text(main, R.id.course_no).length() > 0);
        shot("01_home", main);
        main.findViewById(R.id.start_off).performClick();
        shotDialog("02_home_startoff_dialog", main, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.update_pos).performClick();
        waitFor("the positions dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.space_num) != null);
        shotDialog("03_home_space_dialog", main, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.menu_button).performClick();
        shot("04_home_menu", main);
    }

    @Test
    public void homeNoRun() throws Exception {
        server.data().getAsJsonArray("transports").get(0).getAsJsonObject().addProperty("status", "3");
        final Activity main = login();
        waitFor("the home", () -> main.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        shot("05_home_norun", main);
    }

    @Test
    public void logins() throws Exception {
        Activity login = start(LoginActivity.class, new Intent());
        shot("10_login", login);
        Activity fast = start(FastLoginActivity.class, new Intent());
        ImageView image = fast.findViewById(R.id.check_code);
        waitFor("pic", () -> image.getDrawable() != null);
        shot("11_fast_login", fast);
        Activity forget = start(ForgetPasswordActivity.class, new Intent());
        ImageView image2 = forget.findViewById(R.id.check_code);
        waitFor("pic", () -> image2.getDrawable() != null);
        shot("12_forget_1", forget);
        String code = server.data().getAsJsonObject("picCodes").entrySet().stream()
                .reduce((a, b) -> b).get().getValue().getAsString();
        type(forget, R.id.number_edit, MOBILE);
        type(forget, R.id.check_code_edit, code);
        forget.findViewById(R.id.next_btn).performClick();
        waitFor("step 2", () -> forget.findViewById(R.id.input_password) != null);
        shot("13_forget_2", forget);
    }

    @Test
    public void menuScreens() throws Exception {
        login();
        shot("20_setting", start(SettingActivity.class, new Intent()));
        shot("21_suggestion", start(SuggestionActivity.class, new Intent()));
        shot("22_about", start(AboutUsActivity.class, new Intent()));
        Activity msg = start(MessageActivity.class, new Intent());
        ListView list = msg.findViewById(R.id.message_list);
        waitFor("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        shot("23_message", msg);
        Activity off = start(OffWorkActivity.class, new Intent().putExtra("getCount", "17").putExtra("handleCount", "0"));
        waitFor("avatar", () -> ((ImageView) off.findViewById(R.id.user_icon)).getDrawable() != null);
        shot("24_offwork", off);
        Activity jp = start(JPushActivity.class, new Intent().putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MSG_ID, "m").putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{}"));
        shot("25_jpush", jp);
    }

    @Test
    public void messageEmpty() throws Exception {
        login();
        server.data().add("messages", new com.google.gson.JsonArray());
        Activity none = start(MessageActivity.class, new Intent());
        waitFor("the note", () -> none.findViewById(R.id.message_empty).getVisibility() == View.VISIBLE);
        shot("26_message_empty", none);
    }

    @Test
    public void profile() throws Exception {
        login();
        Activity p = start(EditPersonInfoActivity.class, new Intent());
        settle();
        waitFor("avatar", () -> ((ImageView) p.findViewById(R.id.user_icon)).getDrawable() != null);
        shot("30_profile", p);
        p.findViewById(R.id.user_icon).performClick();
        shotDialog("31_add_pic_dialog", p, ShadowDialog.getLatestDialog());
        shot("32_modify_password", start(ModifyPasswordActivity.class, new Intent()));
        shot("33_modify_phone", start(ModifyPhoneActivity.class, new Intent().putExtra("modify_phone", "13900139000")));
    }

    @Test
    public void courses() throws Exception {
        login();
        Activity runs = start(CourseListActivity.class, new Intent());
        ListView l = runs.findViewById(R.id.xListView);
        waitFor("runs", () -> l.getAdapter() != null && l.getAdapter().getCount() > 2);
        shot("40_courses_plan", runs);
        runs.findViewById(R.id.history_radio).performClick();
        settle();
        shot("41_courses_history", runs);
        Activity records = start(HandleRecordActivity.class, new Intent().putExtra("courseNo", "YC1001"));
        Steps.list(records, 4);
        shot("42_handle_record", records);
    }

    @Test
    public void historyDetail() throws Exception {
        login();
        Activity d = start(HistoryTicketDetailActivity.class, new Intent().putExtra("billNo", "B1001001"));
        ListView rows = d.findViewById(R.id.expend_list);
        waitFor("the order", () -> rows.getAdapter() != null && rows.getChildCount() >= 3);
        shot("43_history_detail", d);
        View car = rows.getChildAt(1);
        GridView photos = car.findViewById(R.id.grid_view);
        car.findViewById(R.id.top_layout).performClick();
        waitFor("the car's delivery", () -> photos.getChildCount() == 2);
        ImageView sheet = car.findViewById(R.id.handle_car);
        waitFor("the delivery photo", () -> sheet.getDrawable() != null);
        shot("44_history_detail_expanded", d);
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                "http://picture.transport-service.example/upload/seed/A1001-d-1.jpg",
                "http://picture.transport-service.example/upload/seed/A1001-d-2.jpg"));
        Activity pager = start(ImagePagerActivity.class, new Intent().putExtra("image_urls", urls).putExtra("image_index", 1));
        settle();
        shot("45_image_pager", pager);
    }

    @Test
    public void getCar() throws Exception {
        login();
        Activity orders = start(PendingGetCarActivity.class, new Intent()
                .putExtra("courseNo", "YC1002").putExtra("carNo", "苏A12345"));
        ListView list = Steps.list(orders, 7);
        waitFor("counts", () -> text(orders, R.id.already_car_count).length() > 0);
        shot("50_pending_get", orders);
        list.getChildAt(1).findViewById(R.id.top_layout).performClick();
        shotDialog("51_call_popup", orders, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        Activity detail = start(PendingGetDetailActivity.class, ticket("B1002002"));
        ListView cars = detail.findViewById(R.id.xListView);
        waitFor("cars", () -> cars.getChildCount() == 2);
        shot("52_pending_get_detail", detail);
        Activity vin = start(GetVinActivity.class, new Intent().putExtra("billNo", "B1002002")
                .putExtra("vin", new Gson().fromJson(Steps.row("cars", "A2004"), VIN.class)));
        shot("53_get_vin", vin);
    }

    @Test
    public void handleCar() throws Exception {
        Steps.pickedUp("B1002001", "1");
        Steps.pickedUp("B1002002", "2");
        login();
        Activity orders = start(PendingHandleCarActivity.class, new Intent()
                .putExtra("courseNo", "YC1002").putExtra("carNo", "苏A12345"));
        Steps.list(orders, 4);
        waitFor("counts", () -> text(orders, R.id.already_car_count).length() > 0);
        shot("60_pending_handle", orders);
        Activity detail = start(PendingHandleDetailActivity.class, ticket("B1002002"));
        ListView cars = detail.findViewById(R.id.xListView);
        waitFor("cars", () -> cars.getChildCount() == 2);
        shot("61_pending_handle_detail", detail);
        shot("62_identity", start(HandleIdentityActivity.class, ticket("B1002001")));
        shot("63_check_first", start(HandleCheckFirstActivity.class, ticket("B1002002")));
        shot("64_code", start(HandleCodeActivity.class, ticket("B1002001")));
        Activity check = start(HandleCheckActivity.class, new Intent().putExtra("billNo", "B1002002")
                .putExtra("vin", new Gson().fromJson(Steps.row("cars", "A2004"), VIN.class)));
        shot("65_handle_check", check);
        GridView grid = check.findViewById(R.id.gridview);
        Steps.click(grid, 0);
        photo(check, false);
        waitFor("2 cells", () -> grid.getChildCount() == 2);
        Steps.sheet(check);
        type(check, R.id.remark, "左前门划痕");
        shot("66_handle_check_filled", check);
    }
}
