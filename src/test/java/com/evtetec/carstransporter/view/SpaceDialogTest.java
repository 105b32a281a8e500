/*
 * Tests the space counter of SpaceDialog.Builder. Plus and minus keep the count between 0 and the
 * maximum, and the dialog's text and getYucangString agree. A maximum of 0 lets nothing be added.
 * A start count that is empty or not a number reads as 0, while blanks around a number are
 * trimmed.
 */
package com.evtetec.carstransporter.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.evtetec.carstransporter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpaceDialogTest {

    /**
     * Only configures the builder; getYucangString works before any dialog is created, as the
     * second test shows.
     */
    private static SpaceDialog.Builder builder(String num, int max) {
        SpaceDialog.Builder b = new SpaceDialog.Builder(RuntimeEnvironment.getApplication());
        b.setYCNum(num);
        b.setMaxLimit(max);
        return b;
    }

    private static void click(Dialog d, int id, int times) {
        for (int i = 0; i < times; i++) d.findViewById(id).performClick();
    }

    private static String shown(Dialog d) {
        return ((TextView) d.findViewById(R.id.space_num)).getText().toString();
    }

    @Test
    public void plusAndMinusStayWithinZeroAndTheMaximum() {
        SpaceDialog.Builder b = builder("1", 2);
        Dialog d = b.createDialog();
        // Two presses of minus from 1: the first reaches 0, and the second is held there.
        click(d, R.id.space_sub, 2);
        assertEquals("0", shown(d));
        assertEquals("0", b.getYucangString());
        // Three presses of plus from 0 with a maximum of 2 give 1, then 2, then stay at 2.
        click(d, R.id.space_add, 3);
        assertEquals("2", shown(d));
        assertEquals("2", b.getYucangString());

        // no maximum known (maxPosition not a number): nothing to add
        b = builder("0", 0);
        d = b.createDialog();
        click(d, R.id.space_add, 1);
        assertEquals("0", b.getYucangString());
    }

    @Test
    public void aMissingOrBadCountStartsAtZero() {
        assertEquals("0", builder("", 5).getYucangString());
        assertEquals("0", builder("x", 5).getYucangString());
        assertEquals("3", builder(" 3 ", 5).getYucangString());
    }
}
