package com.evtetec.carstransporter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.carstransporter.login.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app's screens under Robolectric against the stubs/ backend, which the app reaches
 * through the https.proxyHost / https.proxyPort settings, trusting the backend's certificate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /** The data file's driver. */
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0, new File("stubs/backend-data.json"));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
            System.setProperty("javax.net.ssl.trustStore", server.keyStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "backend");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } else {
            server.reset();
        }
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start an Activity, then creates it the way the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        Class<Activity> cls = (Class<Activity>) Class.forName(started[0].getComponent().getClassName());
        return start(cls, started[0]);
    }

    /** Logs the data file's driver in on the login screen; returns the home screen it opens. */
    public static Activity login() throws Exception {
        Activity login = start(LoginActivity.class, new Intent());
        type(login, R.id.login_mobile, MOBILE);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        return next();
    }

    /** Taps the view of the latest dialog that shows this text, as the driver does. */
    public static void tapInDialog(String text) {
        assertTrue(text, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The device's media store: a scanned (the camera output of an SDK 22 app) or picked file is row N. */
    public static class Media extends ContentProvider {
        static final List<String> files = new ArrayList<String>();

        static Uri add(String path) {
            files.add(path);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (files.size() - 1));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{files.get(Integer.parseInt(uri.getLastPathSegment()))});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Chooses 拍照 or 从相册选择 in the open add_pic_dialog; returns the camera's or gallery's intent. */
    public static Intent choosePhoto(Activity a, boolean camera) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        tapInDialog(camera ? "拍照" : "从相册选择");
        return shadowOf(a).getNextStartedActivity();
    }

    /** Answers the camera or the gallery of the open add_pic_dialog with a new 40x30 JPEG. */
    public static void photo(Activity a, boolean camera) throws Exception {
        Intent started = choosePhoto(a, camera);
        Uri uri = camera ? (Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Media.add(new File(a.getCacheDir(), System.nanoTime() + ".jpg").getPath());
        File file = new File(Media.files.get(Integer.parseInt(uri.getLastPathSegment())));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
