/*
 * Drives the card frame screens in Robolectric against the ServerRule server, after logging in
 * through EcardLoginTest.loginAs. Every frame that open builds is kept in frames, so closeFrames
 * can destroy any still alive after each test. Helpers pick dates in the query page's pickers, tap
 * the query button and read back the latest toast. Tests cover the date checks made before a
 * request, the six-month chart store and its refresh, a failing month fetch, the sorting and daily
 * charting of records, reporting a card lost, and leaving the card with up.
 */
package org.norveria.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norveria.ecard.EcardLoginTest.cards;
import static org.norveria.ecard.EcardLoginTest.loginAs;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.ecard.EcardConsumeAllData;
import org.norveria.ecard.util.DatePickerFragment;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EcardFrameTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Controllers of the frames opened in the current test, in opening order; open returns the
     * newest and closeFrames walks them all.
     */
    final List<ActivityController<EcardFrame>> frames = new ArrayList<>();

    EcardFrame open(Intent intent) {
        // setup runs the activity up to resumed, so the frame's pages and background loads have
        // already started when open returns.
        frames.add(Robolectric.buildActivity(EcardFrame.class, intent).setup());
        return frames.get(frames.size() - 1).get();
    }

    /** Closes the frames as the system would, so that late answers to their pages find no screen. */
    @After
    public void closeFrames() {
        for (ActivityController<EcardFrame> frame : frames)
            if (!frame.get().isDestroyed())
                frame.pause().stop().destroy();
    }

    /**
     * Returns the first attached fragment that is an instance of type, or null when there is none.
     */
    static <T extends Fragment> T page(EcardFrame frame, Class<T> type) {
        for (Fragment fragment : frame.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    /** Picks a date in a date picker of the query page, as the user does. */
    static void pick(EcardFrame frame, int view, Calendar day) {
        frame.findViewById(view).performClick();
        // Idling the main looper lets the work queued by the click run, so the picker exists
        // before its field is read below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EcardConsumeMain query = page(frame, EcardConsumeMain.class);
        // Only the start view maps to startPicker; any other id, the end view included, uses
        // endPicker.
        DatePickerFragment picker = view == R.id.showdate_start ? query.startPicker : query.endPicker;
        // Calendar.MONTH is zero-based and is passed on unchanged, which is the same form the
        // platform's date-set callback uses.
        picker.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
    }

    static Calendar daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year, so a negative count early in a month lands in an
        // earlier month.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    static String query(EcardFrame frame) {
        // Resetting first makes a click that raises no toast return null instead of the toast of
        // an earlier query.
        ShadowToast.reset();
        frame.findViewById(R.id.consume_query_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void queryWithoutRecordsOpensTheEmptyScreen() throws Exception {
        EcardFrame frame = open(loginAs(server.server, "5120140002", "708002"));
        frame.findViewById(R.id.consume_query_button).performClick();
        // The empty screen is started only after the query answer arrives, so the test polls
        // instead of checking right after the click.
        waitFor(() -> shadowOf(frame).peekNextStartedActivity() != null);
        assertEquals(EcardConsumeEmpty.class.getName(),
                shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", HttpManager.getInstance().getPlainClientAlt().getParam("empty"));
    }

    /** The start must not be after the end, the span at most 60 days, and the end not after today. */
    @Test
    public void queryDatesAreCheckedBeforeAnyRequest() throws Exception {
        EcardFrame frame = open(loginAs(server.server, "5120140002", "708002"));
        // Start yesterday and end two days ago puts the start after the end.
        pick(frame, R.id.showdate_start, daysFromToday(-1));
        pick(frame, R.id.showdate_end, daysFromToday(-2));
        assertEquals("开始日期不能晚于结束日期！", query(frame));
        // A start 63 days back and an end 2 days back span 61 days, one more than the 60 allowed.
        pick(frame, R.id.showdate_start, daysFromToday(-63));
        pick(frame, R.id.showdate_end, daysFromToday(-2));
        assertEquals("流水查询最大期限为60天", query(frame));
        // An end of tomorrow is after today, while the start stays before the end and the span of
        // 4 days is within the limit.
        pick(frame, R.id.showdate_start, daysFromToday(-3));
        pick(frame, R.id.showdate_end, daysFromToday(1));
        assertEquals("结束日期不能晚于今天", query(frame));
        // The beginDate parameter being absent from the client shows that none of the three
        // queries reached the network.
        assertNull(HttpManager.getInstance().getPlainClientAlt().getParam("beginDate"));
    }

    /** Six months up to the last one are fetched one by one, kept, and drawn again from the store. */
    @Test
    public void halfYearChartIsFetchedMonthByMonthThenDrawnFromTheStore() throws Exception {
        Intent intent = loginAs(server.server, "5120140002", "708002");
        EcardFrame frame = open(intent);
        Dao<EcardConsumeAllData, String> months = DBManager.getInstance().getEcardHelper().getDao(EcardConsumeAllData.class);
        // Both the visible chart and the stored_finished preference are awaited, so the store is
        // read only after the loading has marked itself done.
        waitFor(() -> frame.findViewById(R.id.all_chart).getVisibility() == View.VISIBLE
                && EcardLogin.prefs.getBoolean("stored_finished", false));

        List<String> expected = new ArrayList<>();
        Calendar month = Calendar.getInstance();
        // The expected keys run from six months back up to last month in yyyy/MM form; for
        // example, opened in March they are September through February.
        month.add(Calendar.MONTH, -6);
        for (int i = 0; i < 6; i++, month.add(Calendar.MONTH, 1))
            expected.add(new SimpleDateFormat("yyyy/MM").format(month.getTime()));
        List<String> stored = new ArrayList<>();
        // Rows are read in the store's order, so the list equality also checks that months are
        // kept oldest first, each with a total of 0.
        for (EcardConsumeAllData row : months) {
            stored.add(row.tradeTime);
            assertEquals(0f, row.tradeMoney, 0f);
        }
        assertEquals(expected, stored);
        // After the loop, month stands on the current month; stepping back one and moving to its
        // last day gives endtime, for example the 28th or 29th of February when opened in March.
        month.add(Calendar.MONTH, -1);
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(month.getTime()), EcardLogin.prefs.getString("endtime", null));
        assertEquals("0.0", ((TextView) frame.findViewById(R.id.all_month_money)).getText().toString());

        // A second frame with the same login finds the store complete, so the chart is visible at
        // once without waiting.
        EcardFrame again = open(intent);
        assertEquals(View.VISIBLE, again.findViewById(R.id.all_chart).getVisibility());
        GraphicalView chart = (GraphicalView) ((LinearLayout) again.findViewById(R.id.chart)).getChildAt(0);
        // The series has 7 points while the store still holds 6 rows, so drawing from the store
        // added no month.
        assertEquals(7, chart.getDataset().getSeriesAt(0).getItemCount());
        assertEquals(6, months.countOf());

        // opened a month after the store was complete: its oldest month goes, the one since is fetched
        TableUtils.clearTable(months.getConnectionSource(), EcardConsumeAllData.class);
        // month is on last month here, so going back six and creating six rows stores the months
        // from seven back to two back: one month too old at the start and missing last month.
        month.add(Calendar.MONTH, -6);
        for (int i = 0; i < 6; i++, month.add(Calendar.MONTH, 1))
            months.create(new EcardConsumeAllData(new SimpleDateFormat("yyyy/MM").format(month.getTime()), 0));
        // This endtime is the last day of two months ago, marking the store as complete only up to
        // the month before last.
        month.add(Calendar.MONTH, -1);
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        EcardLogin.prefs.edit().putString("endtime", new SimpleDateFormat("yyyy/MM/dd").format(month.getTime())).commit();
        // Opening now must drop the stalest month and fetch last month, leaving the same six keys
        // as the first run.
        open(intent);
        waitFor(() -> EcardLogin.prefs.getBoolean("stored_finished", false));
        stored.clear();
        for (EcardConsumeAllData row : months)
            stored.add(row.tradeTime);
        assertEquals(expected, stored);
    }

    /** A month that cannot be fetched ends the loading and shows the busy tip. */
    @Test
    public void aMonthThatCannotBeFetchedEndsTheLoading() throws Exception {
        Intent intent = loginAs(server.server, "5120140002", "708002");
        // The card site is replaced only after loginAs, so the login succeeded and only the later
        // month fetches get status 500 with an empty body.
        server.server.site("ecard.swust.edu.cn", call -> call.send(500, "text/plain", new byte[0]));
        EcardFrame frame = open(intent);
        // all_loding turning GONE is what marks the loading as ended.
        waitFor(() -> frame.findViewById(R.id.all_loding).getVisibility() == View.GONE);
        assertEquals(frame.getString(R.string.system_busy), ShadowToast.getTextOfLatestToast());
    }

    /** Records are listed by their number; the chart holds each day's spending (top-ups count 0). */
    @Test
    public void consumeListIsSortedAndChartedByDay() {
        // EcardConsume sorts this static list in place while it is set up, which is why the order
        // is read back from records itself.
        EcardConsumeMain.records = new ArrayList<>();
        EcardConsumeMain.records.add(record("12", "2026-12-02 11:50:01", "-6.00"));
        EcardConsumeMain.records.add(record("3", "2026-12-01 07:21:10", "-3.50"));
        EcardConsumeMain.records.add(record("7", "2026-12-01 17:44:52", "100.00"));
        EcardConsumeMain.records.add(record("9", "2026-12-01 18:02:33", "-2.00"));
        EcardConsume consume = Robolectric.buildActivity(EcardConsume.class).setup().get();

        ListView list = (ListView) consume.findViewById(R.id.ecard_consume_result_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("3", EcardConsumeMain.records.get(0).get("tradeorder"));
        assertEquals("12", EcardConsumeMain.records.get(3).get("tradeorder"));
        XYSeries days = ((GraphicalView) ((LinearLayout) consume.findViewById(R.id.chart)).getChildAt(0))
                .getDataset().getSeriesAt(0);
        // Points 1 and 2 are the two days: day one sums 3.50 and 2.00 of spending to 5.5 while the
        // 100.00 top-up adds nothing, and day two has 6.0.
        assertEquals(3, days.getItemCount());
        assertEquals(5.5, days.getY(1), 0.001);
        assertEquals(6.0, days.getY(2), 0.001);
    }

    /**
     * Builds one record map with the keys the consume screen reads; the place and name are the
     * same for every record.
     */
    static Map<String, String> record(String order, String time, String money) {
        Map<String, String> row = new HashMap<>();
        row.put("tradeorder", order);
        row.put("tradetime", time);
        row.put("tradeplace", "西苑食堂");
        row.put("tradename", "消费");
        row.put("trademoney", money);
        return row;
    }

    @Test
    public void reportingTheCardLostAfterConfirmingLocksItAndLogsInAgain() throws Exception {
        EcardFrame frame = open(loginAs(server.server, "5120140001", "312001"));
        // The loss menu item first shows a confirm dialog; its left button is the one that goes on
        // with the loss.
        shadowOf(frame).clickMenuItem(R.id.loss);
        MyAlertDialog confirm = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("警告！挂失后不能在手机中解挂！\n确定要挂失吗？",
                ((TextView) confirm.findViewById(R.id.alert_dialog_message)).getText().toString());
        confirm.findViewById(R.id.alert_dialog_btn_left).performClick();
        // Waits for the frame to finish, then closes every frame so that no late page answer
        // reaches a screen while the results are checked.
        waitFor(frame::isFinishing);
        closeFrames();

        // The server's own record for the card now carries the lost state, the loss_card
        // preference is set, and the frame started the login screen.
        assertEquals("挂失", server.server.data().getJSONObject("ecard").getJSONObject("cards")
                .getJSONObject("5120140001").getString("state"));
        assertTrue(EcardLogin.prefs.getBoolean("loss_card", false));
        assertEquals(EcardLogin.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());

        // Logging in again stores the card with the lost state, and the loss item on the new frame
        // then shows a message starting with the ecard_find1 text instead of the warning.
        EcardLogin login = EcardLoginTest.openLogin();
        Intent reopened = EcardLoginTest.submit(login, EcardLoginTest.captcha(server.server));
        assertEquals("挂失", cards().queryForId("张三").cardState);
        EcardFrame lost = open(reopened);
        shadowOf(lost).clickMenuItem(R.id.loss);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_message)).getText()
                .toString().startsWith(AideApplication.getInstance().getString(R.string.ecard_find1)));
    }

    @Test
    public void upLeavesTheCardAndClearsItsData() throws Exception {
        EcardFrame frame = open(loginAs(server.server, "5120140002", "708002"));
        shadowOf(frame).clickMenuItem(android.R.id.home);
        // The checks run straight after the click with no waiting, so up must finish the frame and
        // clear the card table, the month store and the ecard_config preferences right away.
        assertTrue(frame.isFinishing());
        assertEquals(0, cards().countOf());
        assertEquals(0, DBManager.getInstance().getEcardHelper().getDao(EcardConsumeAllData.class).countOf());
        assertTrue(AideApplication.getInstance().getSharedPreferences("ecard_config", 0).getAll().isEmpty());
    }

    /** Trade numbers are ordered as numbers: 999 comes before 1000. */
    @Test
    public void fourDigitTradeNumbersAreListedAfterThreeDigitOnes() {
        EcardConsumeMain.records = new ArrayList<>();
        // Compared as text, 1000 would sort before 999, so this order holds only when the screen
        // compares trade numbers as numbers.
        EcardConsumeMain.records.add(record("1000", "2026-12-02 11:50:01", "-6.00"));
        EcardConsumeMain.records.add(record("999", "2026-12-01 07:21:10", "-3.50"));
        Robolectric.buildActivity(EcardConsume.class).setup();
        assertEquals("999", EcardConsumeMain.records.get(0).get("tradeorder"));
    }
}
