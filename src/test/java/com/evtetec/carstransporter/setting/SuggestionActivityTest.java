/*
 * Robolectric test of the feedback screen opened directly after a login. It checks that empty
 * feedback is refused and that a 250-character text is cut to 200 characters, both in the counter
 * and in what the backend stores.
 */
package com.evtetec.carstransporter.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SuggestionActivityTest extends JobTestBase {

    @Test
    public void emptyFeedbackIsRefusedAndALongOneStopsAt200Characters() throws Exception {
        login();
        Activity feedback = start(SuggestionActivity.class, new Intent());
        // The array is taken before sending, and the later size check still sees the new entry
        // because it is the backend's live array.
        JsonArray stored = server.data().getAsJsonArray("suggestions");
        feedback.findViewById(R.id.send_suggestion).performClick();
        assertEquals("请您输入反馈意见~", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        StringBuilder longText = new StringBuilder();
        // Builds 250 characters cycling through a to z (index 26 is a again).
        for (int i = 0; i < 250; i++) {
            longText.append((char) ('a' + i % 26));
        }
        type(feedback, R.id.suggestion_desc, longText.toString());
        // The field stops at 200 characters, so the counter reaches 0.
        assertEquals("还可以输入0字", text(feedback, R.id.length_tip));
        feedback.findViewById(R.id.send_suggestion).performClick();
        waitFor("the feedback sent", feedback::isFinishing);
        assertEquals(1, stored.size());
        assertEquals(longText.substring(0, 200), stored.get(0).getAsJsonObject().get("desc").getAsString());
    }
}
