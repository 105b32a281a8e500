/*
 * Robolectric tests for the delivery check screen of car A2004 on order B1002002, started directly
 * with the car read from the backend row. The first test builds up the condition photo grid,
 * replaces a photo, and checks which uploads end up in the saved report and condition fields. The
 * second test checks that a save refused by the backend and a save failed while the backend is
 * down both leave the button usable for another try.
 */
package com.evtetec.carstransporter.trans.handleCar;

import static com.evtetec.carstransporter.trans.Steps.click;
import static com.evtetec.carstransporter.trans.Steps.upload;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.VIN;
import com.evtetec.carstransporter.trans.Steps;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HandleCheckActivityTest extends JobTestBase {

    @Test
    public void theAddCellAddsAPhotoAndAPhotoCellReplacesIt() throws Exception {
        // Puts the order and its cars into the picked-up state the delivery check requires.
        Steps.pickedUp("B1002002", "2");
        login();
        Activity check = start(HandleCheckActivity.class, new Intent().putExtra("billNo", "B1002002")
                .putExtra("vin", new Gson().fromJson(Steps.row("cars", "A2004"), VIN.class)));
        GridView grid = check.findViewById(R.id.gridview);
        // The grid starts with a single add cell. Each photo taken from the add cell adds one
        // cell, since the add cell stays last.
        click(grid, 0);
        photo(check, false);
        waitFor("2 cells", () -> grid.getChildCount() == 2);
        click(grid, 1);
        photo(check, true);
        waitFor("3 cells", () -> grid.getChildCount() == 3);
        // Tapping a photo cell replaces that photo rather than adding one. The third upload (index
        // 2) becomes item 0 and the cell count stays at 3.
        click(grid, 0);
        photo(check, false);
        waitFor("the replacement shown", () -> server.data().getAsJsonArray("uploads").size() == 3
                && upload(2).equals(grid.getAdapter().getItem(0)));
        Steps.sheet(check);
        check.findViewById(R.id.save).performClick();
        waitFor("saved", check::isFinishing);
        // The grid still shows 3 cells after saving: two photos and the add cell.
        assertEquals(3, grid.getChildCount());
        // The sheet photo is upload 3, and the condition field joins the photos in grid order with
        // commas. The replaced upload 0 is no longer in it.
        assertEquals(upload(3) + " " + upload(2) + "," + upload(1), Steps.fields("cars", "A2004", "dcarReport", "dcarCondition"));
    }

    @Test
    public void aRefusedOrFailedSaveCanBeDoneAgain() throws Exception {
        Activity check = start(HandleCheckActivity.class, new Intent().putExtra("billNo", "B1002002")
                .putExtra("vin", new Gson().fromJson(Steps.row("cars", "A2004"), VIN.class)));
        Steps.sheet(check);
        View save = check.findViewById(R.id.save);
        // Before pickedUp, the backend refuses the car as not waiting for delivery, and the save
        // button is enabled again.
        save.performClick(); // the car is not picked up yet
        waitFor("refused", () -> save.isEnabled() && "该车辆不是待交付状态".equals(ShadowToast.getTextOfLatestToast()));
        Steps.pickedUp("B1002002", "2");
        // With the backend down, the save fails with 请求失败 and is enabled again; once the backend
        // is back, the same button saves and closes the screen.
        server.setDown(true);
        save.performClick();
        waitFor("failed", () -> save.isEnabled() && "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        server.setDown(false);
        save.performClick();
        waitFor("saved", check::isFinishing);
    }
}
