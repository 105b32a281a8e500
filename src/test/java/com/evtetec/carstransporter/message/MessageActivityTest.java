/*
 * Robolectric test that opens the message screen from the home menu and checks the driver's four
 * messages as rows. It then empties the backend's messages and checks that a fresh screen shows
 * the empty note in place of the list.
 */
package com.evtetec.carstransporter.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonArray;

import org.junit.Test;

public class MessageActivityTest extends JobTestBase {

    @Test
    public void messagesOfTheDriverAreListedAndANoteWhenThereAreNone() throws Exception {
        Activity main = login();
        main.findViewById(R.id.message_menu).performClick();
        Activity screen = next();
        ListView list = screen.findViewById(R.id.message_list);
        // The adapter is set once the messages arrive, so the wait covers both a null adapter and
        // a partial count.
        waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Rows are built straight from the adapter, so the check does not depend on the list
        // having laid out its children.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新运程通知", ((TextView) first.findViewById(R.id.message_title)).getText().toString());
        assertEquals("2025-06-18 09:30:00", ((TextView) first.findViewById(R.id.message_time)).getText().toString());
        assertEquals("运程YC1001已完成，4辆车全部交付，感谢您的辛苦付出。", ((TextView) list.getAdapter()
                .getView(1, null, list).findViewById(R.id.message_content)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.message_empty).getVisibility());

        // With an empty messages array, a newly started screen shows the note and hides the list.
        server.data().add("messages", new JsonArray());
        Activity none = start(MessageActivity.class, new Intent());
        waitFor("the note", () -> none.findViewById(R.id.message_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", text(none, R.id.message_empty));
        assertEquals(View.GONE, none.findViewById(R.id.message_list).getVisibility());
    }
}
