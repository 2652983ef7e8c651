/*
 * Checks `DateUtil`'s string and `Date` arithmetic where results cross month, leap-day, year and
 * midnight boundaries, together with `daysBetween`'s sign and rounding and the month, quarter and
 * semester helpers.
 */
package org.norveria.library.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Day arithmetic on yyyy-MM-dd strings rolls over months, leap days and years. */
public class DateUtilTest {

    @Test
    public void daysRollOverMonthsAndYears() {
        // Three days after the second-last day of a year lands on the second of January of the
        // next year.
        assertEquals("2027-01-02", DateUtil.addDays("2026-12-30", 3));
        assertEquals("2026-02-28", DateUtil.minusDays("2026-03-01", 1));
        assertEquals("2024-02-29", DateUtil.getPreviousDay("2024-03-01"));
        assertEquals("2027-01-01", DateUtil.getNextDay("2026-12-31"));
        assertEquals("2026-12-25", DateUtil.getDayOneWeekAgo("2027-01-01"));
        // The expected result shows the day rolling over rather than being clamped: the 31st in a
        // 28-day February is 3 days past its end, giving the 3rd of March.
        assertEquals("2026-03-03", DateUtil.getSameDayPreviousMonth("2026-03-31"));
        // Taking 20 seconds from ten seconds past midnight crosses back into the previous day.
        assertEquals("2013-02-02 23:59:50", DateUtil.minusSeconds("2013-02-03 00:00:10", 20));
        Date newYear = DateUtil.parse("2027-01-01", "yyyy-MM-dd");
        assertEquals(newYear, DateUtil.addDaysToDate(DateUtil.parse("2026-12-31", "yyyy-MM-dd"), 1));
        assertEquals(DateUtil.parse("2026-12-31", "yyyy-MM-dd"), DateUtil.minusDaysFromDate(newYear, 1));
    }

    @Test
    public void daysBetweenTruncatesTowardZero() {
        Date start = DateUtil.parse("2026-12-16 00:00:00", "yyyy-MM-dd HH:mm:ss");
        Date later = DateUtil.parse("2026-12-17 12:00:00", "yyyy-MM-dd HH:mm:ss");
        // The two instants are 1.5 days apart and the result is 1, so any part day is dropped; the
        // first argument minus the second gives the sign.
        assertEquals(1, DateUtil.daysBetween(later, start));
        assertEquals(-1, DateUtil.daysBetween(start, later));
    }

    @Test
    public void monthRangeEndsOnTheFirstOfTheNextMonth() {
        // The second date is the first of the next month, so February of a leap year ends on the
        // 1st of March, not on the 29th.
        List<Date> february = DateUtil.getMonthRange("2024-02");
        assertEquals(DateUtil.parse("2024-02-01", "yyyy-MM-dd"), february.get(0));
        assertEquals(DateUtil.parse("2024-03-01", "yyyy-MM-dd"), february.get(1));
        assertEquals(4, DateUtil.getQuarter("2026-12-16"));
        // A date at the end of June gives semester 0.
        assertEquals(0, DateUtil.getSemester("2026-06-30"));
    }
}
