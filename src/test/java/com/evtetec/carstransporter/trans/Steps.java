package com.evtetec.carstransporter.trans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Steps the job tests share: the backend's rows, list rows, and the device's camera and gallery. */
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

    /** The device's media store: a scanned (camera output of an SDK 22 app) or picked file is row N. */
    public static class Media extends ContentProvider {
        static final List<String> files = new ArrayList<String>();

        static Uri add(String path) {
            files.add(path);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (files.size() - 1));
        }

        static String path(Uri uri) {
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path(uri)});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** Chooses 拍照 or 从相册选择 in the open add_pic_dialog and answers it with a new JPEG. */
    public static void photo(Activity a, boolean camera) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), camera ? "拍照" : "从相册选择");
        Intent started = shadowOf(a).getNextStartedActivity();
        Uri uri = camera ? (Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Media.add(new File(a.getCacheDir(), System.nanoTime() + ".jpg").getPath());
        File file = new File(Media.path(uri));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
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
}
