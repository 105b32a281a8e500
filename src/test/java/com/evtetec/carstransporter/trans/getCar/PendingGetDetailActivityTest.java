/*
 * Robolectric test of the pick-up detail of an order with two cars, starting after a login. Saving
 * without the sheet photo is refused first. Each car is then checked through Steps.checkCar, and
 * the test follows the results: the backend's car fields, the car row status, and the counts on
 * the home and order screens. Once both cars are checked, the order leaves the pick-up list and
 * shows up in the delivery list.
 */
package com.evtetec.carstransporter.trans.getCar;

import static com.evtetec.carstransporter.trans.Steps.checkCar;
import static com.evtetec.carstransporter.trans.Steps.click;
import static com.evtetec.carstransporter.trans.Steps.fields;
import static com.evtetec.carstransporter.trans.Steps.upload;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.trans.Steps;
import com.evtetec.carstransporter.trans.handleCar.PendingHandleCarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PendingGetDetailActivityTest extends JobTestBase {

    @Test
    public void pickUpCheckOfEveryCarMovesTheOrderToDeliver() throws Exception {
        Activity home = login();
        // Before any check the home screen counts 17 cars to pick up.
        waitFor("the home's counts", () -> "17辆车待提".equals(text(home, R.id.pending_get_num)));
        Activity orders = start(PendingGetCarActivity.class, new Intent()
                .putExtra("courseNo", "YC1002").putExtra("carNo", "苏A12345"));
        ListView list = Steps.list(orders, 7);
        // Child 0 is the header, so child 2 is the second order, WT1002002.
        click(list, 2);
        Activity detail = next();
        assertEquals("订单号WT1002002 别克英朗 共2台 新商品车 不需要上门提车",
                Steps.texts(detail, R.id.ticket_no, R.id.car_info, R.id.car_condition, R.id.need_get_car_home));
        ListView cars = detail.findViewById(R.id.xListView);
        waitFor("cars", () -> cars.getChildCount() == 2);
        assertEquals("待验车", Steps.text(cars, 0, R.id.car_status));

        click(cars, 0);
        Activity check = next();
        assertEquals("LSVAU2180N2100148", text(check, R.id.vin));
        // Saving without the sheet photo is refused, and the car stays at status "2" on the
        // backend. This check screen is then closed so that checkCar opens a fresh one.
        check.findViewById(R.id.save).performClick();
        assertEquals("请上传提车单图片", ShadowToast.getTextOfLatestToast());
        assertEquals("2", fields("cars", "A2004", "status"));
        check.finish();

        // The check screen opened from a car row is GetVinActivity.
        assertEquals(GetVinActivity.class, checkCar(detail, cars, 0, "左前门划痕").getClass());
        // The sheet photo is upload 0 and the condition photo is upload 1, and the checked car
        // moves to status "3".
        assertEquals("3 左前门划痕 " + upload(0) + " " + upload(1),
                fields("cars", "A2004", "status", "gremark", "gcarReport", "gcarCondition"));
        waitFor("the car shown checked", () -> "已验车".equals(Steps.text(cars, 0, R.id.car_status)));
        // One checked car lowers the home count to 16 and raises the order screen's picked-up
        // count to 1.
        waitFor("the counts refreshed", () -> "16辆车待提".equals(text(home, R.id.pending_get_num))
                && "已提1".equals(text(orders, R.id.already_car_count)));

        checkCar(detail, cars, 1, null);
        // After the second car, the order leaves the pick-up list, so WT1002003 now sits in child
        // 2.
        waitFor("the order gone from 'to pick up'", () -> "已提2".equals(text(orders, R.id.already_car_count))
                && "订单号WT1002003".equals(Steps.text(list, 2, R.id.ticket_no)));
        // Three rows on the delivery list of YC1002 are one order plus header and footer.
        ListView toDeliver = Steps.list(start(PendingHandleCarActivity.class, new Intent().putExtra("courseNo", "YC1002")), 3);
        assertEquals("订单号WT1002002", Steps.text(toDeliver, 1, R.id.ticket_no));
    }
}
