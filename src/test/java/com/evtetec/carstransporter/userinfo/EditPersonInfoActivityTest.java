/*
 * Tests the driver profile screen. The screen shows the logged-in driver's fields. A gallery
 * picture becomes a round avatar, and its upload path is stored as the driver's photo. The
 * reserve-phone screen saves a new number, which the profile shows once the result is handed back.
 * The second test checks that a cancelled camera, and an upload made while the backend is down,
 * leave the profile usable, the photo unchanged and no upload recorded.
 */
package com.evtetec.carstransporter.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // The backend's live driver object, so later waits see its fields change as calls arrive.
        JsonObject driver = server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();

        // the avatar: a 40x30 picture picked in the gallery, shown round (30x30)
        profile.findViewById(R.id.user_icon).performClick();
        photo(profile, false);
        ImageView icon = profile.findViewById(R.id.user_icon);
        // A 40x30 picture made round must come out 30x30, the size of its shorter side.
        waitFor("the round avatar", () -> icon.getDrawable() != null
                && icon.getDrawable().getIntrinsicWidth() == 30 && icon.getDrawable().getIntrinsicHeight() == 30);
        // The driver's photo must equal the first upload's path, so the picture is uploaded before
        // the driver is updated.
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
        // Robolectric does not deliver results itself, so the phone screen's result code and
        // Intent are passed to the profile here, after which the profile must show the new number.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals("13700137000", text(profile, R.id.phone));
    }

    @Test
    public void aCancelledCameraOrAFailedUploadLeavesTheProfileUsableAndThePhotoAsItWas() throws Exception {
        login();
        Activity profile = start(EditPersonInfoActivity.class, new Intent());
        profile.findViewById(R.id.user_icon).performClick();
        // The photo request is answered with RESULT_CANCELED and no data; no progress dialog may
        // stay showing after that.
        shadowOf(profile).receiveResult(choosePhoto(profile, true), Activity.RESULT_CANCELED, null);
        waitFor("no blocking progress", () -> !ShadowDialog.getLatestDialog().isShowing());
        // From here every backend call is answered 503, so the upload fails.
        server.setDown(true);
        profile.findViewById(R.id.user_icon).performClick();
        photo(profile, false);
        waitFor("the failed upload", () -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        // The backend checks the down flag before dispatching, so no upload is recorded and
        // updatedriver never runs; the photo keeps its seed value.
        assertEquals("/upload/seed/driver-d-1001.jpg", server.data().getAsJsonArray("drivers").get(0)
                .getAsJsonObject().get("photo").getAsString());
        assertEquals(0, server.data().getAsJsonArray("uploads").size());
    }
}
