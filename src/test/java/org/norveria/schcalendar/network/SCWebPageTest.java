/*
 * Feeds hand-built calendar XML straight to SCWebPage.onDocument, then reads back what it stored
 * with SCDBTools.load, which fills the static scList and descList. stored formats one week row as
 * year, month, week label and comma-joined days, so each assertion compares a whole row. The first
 * test covers carried-over years and months, blank days and unnumbered weeks. The second checks
 * that a shorter calendar replaces, rather than overlays, an earlier one.
 */
package org.norveria.schcalendar.network;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.jsoup.Jsoup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.schcalendar.util.SCDBTools;
import org.norveria.testing.ServerRule;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCWebPageTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Wraps each text in its own td cell, in order; an empty string gives an empty cell, which the
     * parser stores as day 0.
     */
    private static String days(String... texts) {
        StringBuilder row = new StringBuilder();
        for (String text : texts)
            row.append("<td>").append(text).append("</td>");
        return row.toString();
    }

    /**
     * A missing key prints as "null", so a failing assertion still shows the whole row.
     */
    private static String stored(Map<String, Object> row) {
        return row.get("year") + " " + row.get("month") + " " + row.get("schoolWeek") + " " + row.get("dayArray");
    }

    /** Header rows carry the year and are skipped; year and month carry on; blank days are 0; weeks without a number are the break of their term. */
    @Test
    public void parsesBothTermsIntoWeekRowsAndDescriptions() throws Exception {
        // The weekDay cell marks a header row. Its first cell holds the year, which the parser
        // keeps for the week rows that follow but stores no row for.
        String header = "<td class=\"weekDay\">周次</td>";
        // Week 17 is split over two rows: 12月 with Sunday blank, then, after the 2017年 header, 1月
        // with only Sunday. That gives two stored rows with the same week number and different
        // years.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><calendar>"
                + "<term><name>2016—2017学年第一学期</name><desc>共安排20周</desc><table>"
                + "<tr><td>2016年</td>" + header + "</tr>"
                + "<tr><td>12月</td><td class=\"schoolWeek\">17</td>" + days("26", "27", "28", "29", "30", "31", "") + "</tr>"
                + "<tr><td>2017年</td>" + header + "</tr>"
                + "<tr><td>1月</td><td class=\"schoolWeek\">17</td>" + days("", "", "", "", "", "", "1") + "</tr>"
                + "<tr><td></td><td></td>" + days("23", "24", "25", "26", "27", "28", "29") + "</tr>"
                + "</table></term>"
                + "<term><name>2016—2017学年第二学期</name><desc>共安排28周</desc><table>"
                + "<tr><td>2017年</td>" + header + "</tr>"
                + "<tr><td>8月</td><td></td>" + days("28", "29", "30", "31", "", "", "") + "</tr>"
                + "</table></term></calendar>";

        // Status 200 is passed with the parsed document, so no request is made; the second
        // argument is left null.
        new SCWebPage().onDocument(200, null, Jsoup.parse(xml));

        SCDBTools.load();
        // Four rows: the two halves of week 17, the 寒假 row (which keeps 1月 from the row above),
        // and the 暑假 row of the second term; header rows add none.
        assertEquals(4, SCDBTools.scList.size());
        assertEquals("2016年 12月 17 26,27,28,29,30,31,0", stored(SCDBTools.scList.get(0)));
        assertEquals("2017年 1月 17 0,0,0,0,0,0,1", stored(SCDBTools.scList.get(1)));
        assertEquals("2017年 1月 寒假 23,24,25,26,27,28,29", stored(SCDBTools.scList.get(2)));
        assertEquals("2017年 8月 暑假 28,29,30,31,0,0,0", stored(SCDBTools.scList.get(3)));
        // descList holds one entry per term in document order, with the term name under "year" and
        // the desc text under "desc".
        assertEquals("2016—2017学年第一学期", SCDBTools.descList.get(0).get("year"));
        assertEquals("共安排20周", SCDBTools.descList.get(0).get("desc"));
        assertEquals("2016—2017学年第二学期", SCDBTools.descList.get(1).get("year"));
    }

    /** A calendar whose first term has the given number of weeks (all in September) and whose second term is empty. */
    private static String calendar(int weeks) {
        // The leading header row supplies 2016年, so every September row that follows has a year.
        StringBuilder rows = new StringBuilder("<tr><td>2016年</td><td class=\"weekDay\">周次</td></tr>");
        for (int week = 1; week <= weeks; week++)
            rows.append("<tr><td>9月</td><td class=\"schoolWeek\">").append(week).append("</td>")
                    .append(days("1", "2", "3", "4", "5", "6", "7")).append("</tr>");
        // The second term has only its header row, so it contributes a description but no weeks.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><calendar>"
                + "<term><name>2016—2017学年第一学期</name><desc>共安排20周</desc><table>" + rows + "</table></term>"
                + "<term><name>2016—2017学年第二学期</name><desc>共安排18周</desc><table>"
                + "<tr><td>2017年</td><td class=\"weekDay\">周次</td></tr></table></term></calendar>";
    }

    @Test
    public void aShorterCalendarLeavesNoWeekOfTheOldOne() throws Exception {
        new SCWebPage().onDocument(200, null, Jsoup.parse(calendar(3)));
        // If the old rows were kept, or only overwritten by position, week 3 of the first calendar
        // would remain and the count would be 3.
        new SCWebPage().onDocument(200, null, Jsoup.parse(calendar(2)));

        SCDBTools.load();
        assertEquals(2, SCDBTools.scList.size());
    }
}
