package com.evtetec.carstransporter.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class EditPersonInfoActivityTest extends JobTestBase {

    @Test
    public void profileShowsTheDriverTakesAnAvatarFromTheGalleryAndANewReservePhone() throws Exception {
        Activity main = login();
        main.findViewById(R.id.left_menu_me).performClick();
        Activity profile = next();
        assertEquals("张师傅", text(profile, R.id.user_name));
        assertEquals(MOBILE, text(profile, R.id.user_account));
        assertEquals("华东汽车物流有限公司", text(profile, R.id.user_company));
        assertEquals("13900139000", text(profile, R.id.phone));
        JsonObject driver = server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();

        // the avatar: a 40x30 picture picked in the gallery, shown round (30x30)
        Media.install();
        Media.picked = new File(profile.getCacheDir(), "picked.jpg").getPath();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(Media.picked));
        profile.findViewById(R.id.user_icon).performClick();
        tapInDialog("从相册选择");
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ImageView icon = profile.findViewById(R.id.user_icon);
        waitFor("the round avatar", () -> icon.getDrawable() != null
                && icon.getDrawable().getIntrinsicWidth() == 30 && icon.getDrawable().getIntrinsicHeight() == 30);
        waitFor("the new photo stored", () -> driver.get("photo").getAsString().equals(
                server.data().getAsJsonArray("uploads").get(0).getAsJsonObject().get("path").getAsString()));

        // the reserve phone
        profile.findViewById(R.id.carry_phone_layout).performClick();
        Activity phone = next();
        assertEquals("13900139000", text(phone, R.id.modify_phone_edit));
        type(phone, R.id.modify_phone_edit, "13700137000");
        phone.findViewById(R.id.modify_phone).performClick();
        waitFor("the phone saved", phone::isFinishing);
        assertEquals("13700137000", driver.get("reserveTelephone").getAsString());
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals("13700137000", text(profile, R.id.phone));
    }

    @Test
    public void aCancelledCameraLeavesTheProfileUsableAndThePhotoAsItWas() throws Exception {
        login();
        Activity profile = start(EditPersonInfoActivity.class, new Intent());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.install();
        profile.findViewById(R.id.user_icon).performClick();
        tapInDialog("拍照");
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        waitFor("no blocking progress", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/upload/seed/driver-d-1001.jpg", server.data().getAsJsonArray("drivers").get(0)
                .getAsJsonObject().get("photo").getAsString());
        assertEquals(0, server.data().getAsJsonArray("uploads").size());
    }

    /** Taps the row of the latest dialog that shows this text, as the driver does. */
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

    /**
     * The system's media store, which the camera and gallery intents go through: it keeps the
     * camera's file Uri (the app's targetSdk 22) and tells a picked picture's file.
     */
    public static class Media extends ContentProvider {
        public static String picked;

        public static void install() {
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle(); // the scanned file stands for itself
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picked});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
