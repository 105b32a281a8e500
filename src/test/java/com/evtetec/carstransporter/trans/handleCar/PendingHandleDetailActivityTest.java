/*
 * Follows one order through delivery. The detail screen lists its two cars, and checking each car
 * posts a delivery report that the backend stores on the car. The test then waits for the car row,
 * the home count and the order list to refresh. Once both cars are delivered, the order's status
 * becomes "5", it leaves the list of orders to deliver and it appears in the handling records.
 */
package com.evtetec.carstransporter.trans.handleCar;

import static com.evtetec.carstransporter.trans.Steps.checkCar;
import static com.evtetec.carstransporter.trans.Steps.click;
import static com.evtetec.carstransporter.trans.Steps.upload;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.trans.HandleRecordActivity;
import com.evtetec.carstransporter.trans.Steps;

import org.junit.Test;

public class PendingHandleDetailActivityTest extends JobTestBase {

    @Test
    public void deliveryCheckOfEveryCarMovesTheOrderToTheRecords() throws Exception {
        Steps.pickedUp("B1002002", "2");
        Activity home = login();
        // Two cars wait for delivery at the start; after the first check the home must show one.
        waitFor("the home's counts", () -> "2辆待交付".equals(text(home, R.id.pending_handle_num)));
        Activity orders = start(PendingHandleCarActivity.class, new Intent().putExtra("courseNo", "YC1002"));
        click(Steps.list(orders, 3), 1);
        Activity detail = next();
        ListView cars = detail.findViewById(R.id.xListView);
        waitFor("cars", () -> cars.getChildCount() == 2);
        assertEquals("待验车", Steps.text(cars, 0, R.id.car_status));

        // checkCar returns the check screen it used. The car row must then hold status 4, the
        // typed remark, and the values of upload(0) and upload(1) as report and condition.
        assertEquals(HandleCheckActivity.class, checkCar(detail, cars, 0, "已交收车人").getClass());
        assertEquals("4 已交收车人 " + upload(0) + " " + upload(1),
                Steps.fields("cars", "A2004", "status", "dremark", "dcarReport", "dcarCondition"));
        waitFor("the car shown delivered", () -> "已验车".equals(Steps.text(cars, 0, R.id.car_status)));
        waitFor("the counts refreshed", () -> "1辆待交付".equals(text(home, R.id.pending_handle_num))
                && "已交1".equals(text(orders, R.id.already_car_count)));

        // The second car is checked with no remark. With every car of the order at status 4, the
        // backend marks the order "5".
        checkCar(detail, cars, 1, null);
        assertEquals("5", Steps.fields("orders", "B1002002", "status"));
        // The orders screen shows its empty view once its only order is gone.
        waitFor("the order gone from 'to deliver'", () -> orders.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        ListView done = Steps.list(start(HandleRecordActivity.class, new Intent().putExtra("courseNo", "YC1002")), 3);
        assertEquals("订单号WT1002002", Steps.text(done, 1, R.id.ticket_no));
    }
}
