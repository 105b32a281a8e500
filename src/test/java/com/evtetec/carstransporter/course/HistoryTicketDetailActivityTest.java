/*
 * Opens the delivered records of finished run YC1001, then one order's detail with its header, two
 * car rows and an address row. It opens each car row to show its delivery photos and remark, and
 * opens photos and the delivery sheet in the image pager. It also checks that a reused car row
 * view starts closed. The url helper reduces a pager intent to its index and the photo's file
 * name, so the checks stay short.
 */
package com.evtetec.carstransporter.course;

import static com.evtetec.carstransporter.trans.Steps.click;
import static com.evtetec.carstransporter.trans.Steps.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.trans.HandleRecordActivity;
import com.evtetec.carstransporter.trans.Steps;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HistoryTicketDetailActivityTest extends JobTestBase {

    /** The photo an ImagePagerActivity was opened at. */
    private static String url(Activity pager) {
        // The index defaults to 0 when the extra is missing, and the same index picks the photo
        // from the url list.
        int i = pager.getIntent().getIntExtra("image_index", 0);
        return i + " " + pager.getIntent().getStringArrayListExtra("image_urls").get(i)
                .replace("https://picture.transport-service.example/upload/seed/", "");
    }

    @Test
    @Config(qualifiers = "h1200dp") // both cars stay on the screen when open
    public void deliveredRecordsShowAnOrdersCarsAndPhotos() throws Exception {
        login();
        Activity records = start(HandleRecordActivity.class, new Intent().putExtra("courseNo", "YC1001"));
        ListView list = Steps.list(records, 4);
        assertEquals("订单号WT1001001 06-12周四", texts(list.getChildAt(1), R.id.ticket_no, R.id.ticket_date));
        // Both orders already fit on one page, so asking for more only turns the footer to no
        // more.
        records.findViewById(R.id.pull_more).performClick();
        waitFor("no more", () -> "没有更多了".equals(text(records, R.id.pull_more)));

        click(list, 1);
        ListView rows = next().findViewById(R.id.expend_list);
        // Four rows: the order header, the two cars and the sender and receiver details.
        waitFor("the order", () -> rows.getAdapter() != null && rows.getChildCount() == 4);
        assertEquals("订单号WT1001001 大众帕萨特 共2台 交车时间:06-12周四",
                texts(rows.getChildAt(0), R.id.ticket_no, R.id.car_info, R.id.ticket_date));
        assertEquals("LSVAU2180N2100666 LSVAU2180N2100703", texts(rows.getChildAt(1), R.id.vin) + " " + texts(rows.getChildAt(2), R.id.vin));
        assertEquals("410736 110106********2231 李经理 上海浦东新区康桥镇秀浦路88号 褚先生 13900010001 北京朝阳区东四环中路56号",
                texts(rows.getChildAt(3), R.id.get_car_code, R.id.identity_no, R.id.sender, R.id.sender_address,
                        R.id.receiver, R.id.receiver_phone, R.id.receiver_address));

        View car = rows.getChildAt(1), other = rows.getChildAt(2);
        GridView photos = car.findViewById(R.id.grid_view), otherPhotos = other.findViewById(R.id.grid_view);
        // Opening a car row loads its delivery, so the test waits for that car's two photos.
        car.findViewById(R.id.top_layout).performClick();
        waitFor("the car's delivery", () -> photos.getChildCount() == 2);
        assertEquals("备注:已与收车人核对，车况良好", texts(car, R.id.remark));
        ImageView sheet = car.findViewById(R.id.handle_car);
        waitFor("the delivery photo", () -> sheet.getDrawable() != null);
        other.findViewById(R.id.top_layout).performClick();
        waitFor("the other car's delivery", () -> otherPhotos.getChildCount() == 2);
        // This car's delivery has no remark, so its remark field is hidden rather than empty.
        assertEquals(View.GONE, other.findViewById(R.id.remark).getVisibility());

        // Tapping the second photo opens the pager at index 1.
        click(photos, 1);
        Activity pager = next();
        assertEquals("1 A1001-d-2.jpg", url(pager));
        ViewPager images = pager.findViewById(R.id.image_pager);
        // The indicator counts from 1, so page 1 reads 2/2.
        assertEquals("2/2 1", text(pager, R.id.indicator) + " " + images.getCurrentItem());
        waitFor("the photo shown", () -> ((ImageView) images.getChildAt(1)).getDrawable() != null);
        images.setCurrentItem(0);
        assertEquals("1/2", text(pager, R.id.indicator));
        // The delivery sheet opens its own pager at index 0 with the report image.
        sheet.performClick();
        assertEquals("0 A1001-d-report.jpg", url(next()));

        rows.getAdapter().getView(2, car, rows); // the open row's view reused for the other car starts closed
        assertEquals(View.GONE, car.findViewById(R.id.bottom_layout).getVisibility());
    }
}
