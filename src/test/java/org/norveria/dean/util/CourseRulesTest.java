/*
 * Checks the course text helpers under Robolectric. They parse week and section lists into numbers
 * and join a selection back in ascending order. They map weekday names and numerals. They test
 * whether the current teaching week is one entry of a comma list, and they count days from today.
 * The week test first writes a week offset into the frame_config preferences, and the other tests
 * build their inputs inline.
 */
package org.norveria.dean.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

    @Test
    public void weekTextIsParsedIntoWeeksAndJoinedBackInOrder() {
        CourseUtils utils = new CourseUtils();
        // "1-3,5,9-10" expands to 1,2,3,5,9,10, but the returned array is longer, so only its
        // first six entries are compared here.
        assertArrayEquals(new int[]{1, 2, 3, 5, 9, 10}, Arrays.copyOf(utils.parseSectionList("1-3,5,9-10"), 6));
        // The slot after the last parsed week holds 0, so unused entries of the array are zero.
        assertEquals(0, utils.parseSectionList("1-3,5,9-10")[6]);
        // a backwards range keeps its start
        assertEquals("5", utils.expandSectionRange("5-3"));
        // The map built from {7, 2, 3, 0} joins in ascending order, and the 0 entry does not show
        // in "2,3,7".
        assertEquals("2,3,7", utils.joinSelectedSections(utils.toSectionMap(new int[]{7, 2, 3, 0})));
        assertEquals(3, utils.chineseWeekdayToInt("周三"));
        // Only the 周 form is recognised; "星期三" gives 0 rather than 3.
        assertEquals(0, utils.chineseWeekdayToInt("星期三"));
        assertEquals("日", utils.toChineseNumeral("7"));
    }

    @Test
    public void theCurrentWeekMatchesWholeEntriesOfTheWeekList() {
        Context context = RuntimeEnvironment.getApplication();
        // The offset is this week of the year minus 3, so the assertions below treat the current
        // teaching week as 3.
        context.getSharedPreferences("frame_config", 0).edit()
                .putInt("teach_week_difference", Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 3).commit();
        assertTrue(DeanUtils.isCurrentWeekInList(context, "1,3,5"));
        // "13,23" contains the digit 3 but no entry equal to 3, so matching is on whole entries.
        assertFalse(DeanUtils.isCurrentWeekInList(context, "13,23"));
        // With a space before it, " 3" does not count as the entry 3.
        assertFalse(DeanUtils.isCurrentWeekInList(context, "1, 3"));
    }

    @Test
    public void daysBetweenCountsWholeDaysFromToday() {
        // Dates are formatted to the day only, so the counts below are whole numbers compared
        // exactly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals(2.0, DeanUtils.daysBetween("yyyy/MM/dd", format.format(day.getTime())), 0);
        // Moving back three days from two days ahead lands on yesterday, hence -1.
        day.add(Calendar.DAY_OF_YEAR, -3);
        assertEquals(-1.0, DeanUtils.daysBetween("yyyy/MM/dd", format.format(day.getTime())), 0);
        assertEquals(0.0, DeanUtils.daysBetween("yyyy/MM/dd", format.format(new Date())), 0);
    }
}
