/*
 * Drives the delivery hand-over screens under Robolectric. An order row from the backend data is
 * wrapped in an Intent. The identity screen shows the receiver and most of the card number. Typing
 * the last four card digits opens the pick-up code screen, and a matching six-digit code opens the
 * delivery detail and sets the order's checkStatus. The tests also cover the one-field variant of
 * the check, wrong digits that show a tip and start nothing, and a 15-digit card that is still
 * checked by its last four.
 */
package com.evtetec.carstransporter.trans.handleCar;

import static com.evtetec.carstransporter.trans.Steps.typeEach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.trans.Steps;
import com.google.gson.Gson;

import org.junit.Test;

public class HandleIdentityActivityTest extends JobTestBase {

    /**
     * Ids of the four last-digit cells, handed to typeEach with a four-character string. Retyping
     * only text4 with "X" later turns "4561" into "456X", so the string's characters go to the
     * cells in this order.
     */
    static final int[] LAST4 = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
    /**
     * Ids of the six pick-up code cells. The second test retypes code_2 and code_6 singly, to
     * change one digit of an otherwise full code.
     */
    static final int[] CODE = {R.id.code_1, R.id.code_2, R.id.code_3, R.id.code_4, R.id.code_5, R.id.code_6};

    /** The Intent the list of orders to deliver passes: the order as the backend lists it. */
    static Intent ticket(String billNo) {
        // The row is read when this is called and turned into a Ticket through Gson, so an edit
        // made to the row beforehand (as in the 15-digit test) reaches the Intent.
        return new Intent().putExtra("ticket", new Gson().fromJson(Steps.row("orders", billNo), Ticket.class));
    }

    /**
     * Joins the texts of the grid's children in child order and gives "" for an empty grid. Every
     * child has to be a TextView, or the cast throws.
     */
    private static String cells(Activity a, int grid) {
        GridView g = a.findViewById(grid);
        String s = "";
        for (int i = 0; i < g.getChildCount(); i++) s += ((TextView) g.getChildAt(i)).getText();
        return s;
    }

    @Test
    public void receiverIdAndPickUpCodeOpenTheDeliveryDetail() throws Exception {
        Steps.pickedUp("B1002001", "1");
        login();
        Activity identity = start(HandleIdentityActivity.class, ticket("B1002001"));
        assertEquals("赵先生 13900000001 北京宏达汽车贸易有限公司 朝阳区东四环中路56号", Steps.texts(identity,
                R.id.receiver, R.id.receiver_phone, R.id.receiver_company, R.id.receiver_address));
        // Eight characters in grid_1 plus six in grid_2 are shown, and the four typed into LAST4
        // complete an 18-character card.
        assertEquals("11010519 880506", cells(identity, R.id.grid_1) + " " + cells(identity, R.id.grid_2));

        // All four correct digits open the next screen at once, with no button, so next() can take
        // it right away.
        typeEach(identity, "1230", LAST4);
        Activity code = next();
        assertEquals(HandleCodeActivity.class, code.getClass());
        typeEach(code, "386214", CODE);
        assertEquals("订单号WT1002001", text(next(), R.id.ticket_no));
        // The code check is stored on the order as checkStatus, which must then read "2"; the
        // order's status is not asserted here.
        assertEquals("2", Steps.fields("orders", "B1002001", "checkStatus"));
        // Robolectric does not route activity results by itself, so the code screen's result is
        // handed to the identity screen here, which must then finish.
        shadowOf(identity).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), null);
        assertEquals(true, identity.isFinishing());
    }

    @Test
    public void wrongIdOrCodeDigitsShowTheTipUntilCorrected() throws Exception {
        login();
        Activity first = start(HandleCheckFirstActivity.class, ticket("B1002002")); // the one-field variant
        // This variant shows the card in two text views and takes the last four in the single
        // field identity_no_3.
        assertEquals("12010119 900812", Steps.texts(first, R.id.identity_no_1, R.id.identity_no_2));
        // A wrong last four shows the tip, and the next assertion checks that nothing is started.
        type(first, R.id.identity_no_3, "4561");
        assertEquals(View.VISIBLE, first.findViewById(R.id.wrong_identity_tip).getVisibility());
        assertNull(shadowOf(first).getNextStartedActivity());
        // A trailing "X" is accepted as the last character of the card.
        type(first, R.id.identity_no_3, "456X");
        assertEquals(HandleCodeActivity.class, next().getClass());

        Activity identity = start(HandleIdentityActivity.class, ticket("B1002002"));
        typeEach(identity, "4561", LAST4);
        assertEquals(View.VISIBLE, identity.findViewById(R.id.wrong_identity_tip).getVisibility());
        assertNull(shadowOf(identity).getNextStartedActivity());
        // Retyping only the fourth cell makes the entry "456X", which opens the code screen at
        // once.
        type(identity, R.id.text4, "X");
        Activity code = next();
        View tip = code.findViewById(R.id.wrong_code_tip);
        // With five of six cells filled no check runs, so the tip stays hidden.
        typeEach(code, "50291", CODE);
        assertEquals(View.GONE, tip.getVisibility());
        // The sixth digit completes a wrong code, and the tip shows.
        type(code, R.id.code_6, "8");
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Changing code_2 and then code_6 still leaves a wrong code, so the tip stays and no
        // screen is started.
        type(code, R.id.code_2, "1");
        type(code, R.id.code_6, "7");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertNull(shadowOf(code).getNextStartedActivity());
        // Fixing code_2 last makes all six right: the tip hides and the detail opens. A full code
        // is therefore rechecked whenever any cell changes, not only the last one.
        type(code, R.id.code_2, "0");
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(PendingHandleDetailActivity.class, next().getClass());
    }

    @Test
    public void aShortReceiverCardIsCheckedByItsLastFour() throws Exception {
        Steps.row("orders", "B1002002").addProperty("receiverCard", "120101900812456"); // a 15-digit card
        Activity first = start(HandleCheckFirstActivity.class, ticket("B1002002"));
        // With 15 digits the shown part shrinks: 8 + 3 shown plus 4 typed = 15, so the typed part
        // is still the last four.
        assertEquals("12010190 081", Steps.texts(first, R.id.identity_no_1, R.id.identity_no_2));
        type(first, R.id.identity_no_3, "2456");
        assertEquals(HandleCodeActivity.class, next().getClass());

        Activity identity = start(HandleIdentityActivity.class, ticket("B1002002"));
        assertEquals("12010190 081", cells(identity, R.id.grid_1) + " " + cells(identity, R.id.grid_2));
        typeEach(identity, "2456", LAST4);
        assertEquals(HandleCodeActivity.class, next().getClass());
    }
}
