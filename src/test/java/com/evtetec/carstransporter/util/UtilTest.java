/*
 * Checks Util's date texts. getTimeStr cuts a date-time to month-day and hour:minute, or a date to
 * month-day, and getWeek gives the weekday in Chinese. Both give "" for null input, and getTimeStr
 * also does for an empty string or plain words; getWeek does for a slash-separated date.
 */
package com.evtetec.carstransporter.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

    @Test
    public void timeTextsOfDateTimesAndDates() {
        assertEquals("06-20 08:00", Util.getTimeStr("2025-06-20 08:00:00"));
        assertEquals("06-20", Util.getTimeStr("2025-06-20"));
        assertEquals("12-31 23:59", Util.getTimeStr("2024-12-31 23:59:59"));
        assertEquals("", Util.getTimeStr(""));
        assertEquals("", Util.getTimeStr(null));
        assertEquals("", Util.getTimeStr("明天"));
    }

    @Test
    public void weekdayTexts() {
        assertEquals("周日", Util.getWeek("2025-06-22 18:00:00"));
        assertEquals("周一", Util.getWeek("2025-06-23"));
        assertEquals("周五", Util.getWeek("2025-06-20 08:00:00"));
        assertEquals("周六", Util.getWeek("2025-06-28"));
        assertEquals("", Util.getWeek(null));
        assertEquals("", Util.getWeek("2025/06/20"));
    }
}
