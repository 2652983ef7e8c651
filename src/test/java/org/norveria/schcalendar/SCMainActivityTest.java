/*
 * Checks the school calendar screen in Robolectric. The grid's adapter items are maps, and their
 * "text" values are read eight per row: a week label followed by seven day cells, with header rows
 * marking each month change. The first test checks the built-in term, and that the title follows
 * whichever row is at the top once scrolling stops. The second taps refresh against the
 * ServerRule, waits for a new adapter, and checks both the shown calendar and the SCDB table it
 * stored.
 */
package org.norveria.schcalendar;

import static org.junit.Assert.assertEquals;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.schcalendar.SCDB;
import org.norveria.frame.R;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SCMainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Assumes every adapter item is a Map with a "text" entry; any other item type fails with
     * ClassCastException, and a missing key fails with NullPointerException.
     */
    private static String cell(ListAdapter grid, int i) {
        return ((Map<?, ?>) grid.getItem(i)).get("text").toString();
    }

    /** The 8 texts of a grid row. */
    private static String row(ListAdapter grid, int row) {
        StringBuilder text = new StringBuilder();
        // Row r covers items r*8 to r*8+7. For example, row 4 reads items 32 to 39, and a "|"
        // follows every cell except the one where i % 8 == 7, so seven separators join eight
        // texts.
        for (int i = row * 8; i < row * 8 + 8; i++)
            text.append(cell(grid, i)).append(i % 8 == 7 ? "" : "|");
        return text.toString();
    }

    @Test
    public void showsTheTermWithWeekLabelsAndMonthHeadersAndTitlesTheTopRow() throws Exception {
        SCMainActivity activity = Robolectric.setupActivity(SCMainActivity.class);
        GridView grid = activity.findViewById(R.id.calendar);
        TextView title = activity.findViewById(R.id.year_month_text);
        ListAdapter cells = grid.getAdapter();

        assertEquals("2015年9月", title.getText().toString());
        // Row 0 is week 1 with its seven dates. Zeros pad the days past the month's end (row 3),
        // and the same week 4 repeats after the header with zeros before October 1 (row 5). The
        // header row puts the month number and 月 in the middle cells.
        assertEquals("1|7|8|9|10|11|12|13", row(cells, 0));
        assertEquals("4|28|29|30|0|0|0|0", row(cells, 3));
        assertEquals("|||10|月|||", row(cells, 4));
        assertEquals("4|0|0|0|1|2|3|4", row(cells, 5));
        // The last row, 33, has the break label 寒假 in the week cell instead of a number.
        assertEquals("寒假|22|23|24|25|26|27|28", row(cells, 33));
        // 34 rows of 8 cells, so row 33 is the last row.
        assertEquals(34 * 8, cells.getCount());

        // Item 80 is the first cell of row 10. Idling the main looper lets the grid lay out at
        // that position before the scroll is reported.
        grid.setSelection(80);
        shadowOf(activity.getMainLooper()).idle();
        // Robolectric does not fling, so the listener the activity put on the grid is read from
        // AbsListView's private mOnScrollListener field and told the scroll went idle, as the end
        // of a real scroll would.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Row 10 of this term falls in November, so the title now names the month of the new top
        // row.
        assertEquals("2015年11月", title.getText().toString());
    }

    @Test
    public void refreshFetchesStoresAndShowsTheServersCalendar() throws Exception {
        SCMainActivity activity = Robolectric.setupActivity(SCMainActivity.class);
        GridView grid = activity.findViewById(R.id.calendar);
        ListAdapter builtIn = grid.getAdapter();

        // The fetch finishes off the test thread and swaps in a new adapter, so waitFor polls
        // until the adapter is no longer the built-in one captured above.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> grid.getAdapter() != builtIn);
        ListAdapter cells = grid.getAdapter();
        assertEquals("2016年9月", ((TextView) activity.findViewById(R.id.year_month_text)).getText().toString());
        // The server's term starts in September 2016. After the October header, row 5 has its
        // first 1 in the sixth day cell.
        assertEquals("1|5|6|7|8|9|10|11", row(cells, 0));
        assertEquals("4|26|27|28|29|30|0|0", row(cells, 3));
        assertEquals("|||10|月|||", row(cells, 4));
        assertEquals("4|0|0|0|0|0|1|2", row(cells, 5));
        // 24 + 28 weeks, 11 of them split at a month change; a header before each of the 12 first days
        assertEquals(63, DBManager.getInstance().getHelper().getDao(SCDB.class).countOf());
        assertEquals((63 + 12) * 8, cells.getCount());
    }
}
