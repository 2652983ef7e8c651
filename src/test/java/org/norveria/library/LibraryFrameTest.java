/*
 * Exercises the library screen against the Opac handler on the test server. opac records every
 * call that handler answers, and last finds the latest call to a path. fromTheGrid reaches the
 * screen the way a user does, while readerLoggedIn, refreshed and due set up the session, saved
 * account, login flag and loan dates directly. The tests cover the login request, the login series
 * run by the frame service, loans and renewal, history, search paging, book detail and favourites,
 * and the due reminder with logout.
 */
package org.norveria.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.library.Library;
import org.norveria.database.library.LibraryAccount;
import org.norveria.database.library.LibraryHistory;
import org.norveria.database.library.LibraryStore;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.frame.activity.ISwustFrame;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.util.Plugin;
import org.norveria.server.Call;
import org.norveria.server.Opac;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class LibraryFrameTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void loggedOut() {
        // LibraryLogin.loggedIn is static and outlives a test, so it is reset after each one.
        LibraryLogin.loggedIn = false;
    }

    /** The OPAC part, with every request it answers kept (path and parameters). */
    List<Call> opac() {
        List<Call> calls = new ArrayList<>();
        Opac opac = new Opac();
        // Opac registers itself on the server first; the site handler then wraps opac.handle so
        // every call is recorded.
        opac.register(server.server);
        server.server.site(Opac.HOST, call -> {
            // The call is recorded before it is handled, so it is listed even if handle throws.
            calls.add(call);
            opac.handle(call);
        });
        return calls;
    }

    // Returns the latest call with exactly that path, or null if none matched, which tests can
    // wait on.
    static Call last(List<Call> calls, String path) {
        Call found = null;
        for (Call call : calls)
            if (call.path.equals(path))
                found = call;
        return found;
    }

    /** The app's user logs in and opens the 图书馆 plugin of the 发现 grid; the library screen it starts. */
    static LibraryFrame fromTheGrid() throws Exception {
        ISwustFrame frame = Robolectric.buildActivity(ISwustFrame.class,
                ServerRule.logIn("5120140001", "zs123456")).setup().get();
        ((TabHost) frame.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        GridView[] grid = new GridView[1];
        // The wait ends once the grid exists and its adapter has at least one entry.
        waitFor(() -> (grid[0] = (GridView) frame.findViewById(R.id.plugin_grid)) != null
                && grid[0].getAdapter().getCount() > 0);
        // Clicks every entry whose entry class is LibraryFrame; there is no break, so several
        // matches would all be clicked.
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++)
            if (LibraryFrame.class.getName().equals(((Plugin) grid[0].getAdapter().getItem(i)).getEntryClass()))
                grid[0].performItemClick(grid[0].getAdapter().getView(i, null, grid[0]), i, i);
        // Skips any other started activities until the library screen's intent comes up.
        Intent library;
        do
            library = ServerRule.nextActivity();
        while (!LibraryFrame.class.getName().equals(library.getComponent().getClassName()));
        return Robolectric.buildActivity(LibraryFrame.class, library).setup().get();
    }

    /** The reader's OPAC session on the app's client (the session cookie in its store). */
    static void session(String number) throws Exception {
        // A one-slot array lets the anonymous handlers flag completion.
        boolean[] done = {false};
        // The number is posted as both reader number and password, on the app's plain client, so
        // the session cookie lands in that client.
        HttpManager.getInstance().getPlainClient().post("http://" + Opac.HOST + "/reader/redr_verify.php",
                new RequestParams("number", number, "passwd", number, "select", "cert_no"),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                        // A failure also ends the wait; the test doesn't check which callback ran.
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
    }

    /**
     * The reader's session and the login state as the library login would leave them: the app
     * never gets there (LoginLibraryWebPage.java:52 reads the reader number under a blank key,
     * :83 selects a blank query).
     */
    static void readerLoggedIn(String number) throws Exception {
        session(number);
        // The saved account, login flag and reader name are set directly; passw equals the number,
        // as session() posts it.
        LibraryAccount account = new LibraryAccount();
        account.user = number;
        account.passw = number;
        account.name = "张三";
        DBManager.getInstance().getLibraryHelper().getDao(LibraryAccount.class).create(account);
        LibraryLogin.loggedIn = true;
        LibraryLogin.readerName = "张三";
    }

    /** The library screen after its refresh (the login series: login page, loans, history). */
    static LibraryFrame refreshed() throws Exception {
        // The refresh is triggered through the options menu item, and the wait ends when the list
        // shows at least one row.
        LibraryFrame frame = Robolectric.buildActivity(LibraryFrame.class).setup().get();
        shadowOf(frame).clickMenuItem(R.id.library_refresh);
        waitFor(() -> frame.list.getAdapter() != null && frame.list.getAdapter().getCount() > 0);
        return frame;
    }

    /** Sets a loan's due date (days from today) and its renewals in the OPAC's data. */
    void due(String barcode, int days, int renewed) {
        // Changes every loan with the barcode; due is written as an ISO date, so days 3 gives
        // today plus three days.
        for (Object loan : server.server.data().getJSONObject("library").getJSONArray("loans"))
            if (((JSONObject) loan).getString("barcode").equals(barcode)) {
                ((JSONObject) loan).put("due", LocalDate.now().plusDays(days).toString());
                ((JSONObject) loan).put("renewed", renewed);
            }
    }

    static List<String> shown(LibraryFrame frame, String key) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = frame.list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(String.valueOf(frame.rows.get(i).get(key)));
        return texts;
    }

    static void tap(LibraryFrame frame, int position) {
        // The position is passed as both the position and the id of the click.
        frame.list.performItemClick(frame.list.getAdapter().getView(position, null, frame.list), position, position);
    }

    @Test
    public void loginFromTheGridPostsThePasswordButNoReaderNumber() throws Exception {
        List<Call> calls = opac();
        LibraryFrame frame = fromTheGrid();
        // No reader is logged in, so the login panel shows, and both fields are prefilled with the
        // app user's number.
        assertEquals(View.VISIBLE, frame.login.getVisibility());
        assertEquals("5120140001", frame.number.getText().toString());
        assertEquals("5120140001", frame.password.getText().toString());

        frame.findViewById(R.id.library_login_button).performClick();
        // The message leaves the logging-in text once the OPAC's answer has been shown.
        waitFor(() -> !frame.getString(R.string.library_logging_in).equals(frame.message.getText().toString()));
        Call login = last(calls, "/reader/redr_verify.php");
        assertEquals("5120140001", login.param("passwd"));
        assertEquals("cert_no", login.param("select"));
        // The recorded login carries passwd and select but no number parameter, and the OPAC's
        // password-error text is shown.
        assertNull(login.param("number"));
        assertEquals("对不起，密码错误，请查实!", frame.message.getText().toString());
        assertFalse(LibraryLogin.loggedIn);
        // No account row is saved after the refused login.
        assertEquals(0, DBManager.getInstance().getLibraryHelper().getDao(LibraryAccount.class).countOf());
        assertEquals(View.VISIBLE, frame.login.getVisibility());
    }

    /** On USER_LOGIN the frame service runs the library login with system account 4. */
    @Test
    public void userLoginRunsTheLibraryLoginWithTheSavedAccount() throws Exception {
        List<Call> calls = opac();
        ServerRule.logIn("5120140001", "zs123456");
        // Finds the started service with the login action and runs it by hand.
        Intent started;
        do
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ISwustFrameService.USER_LOGIN_ACTION.equals(started.getAction()));
        Robolectric.buildService(ISwustFrameService.class, started).create().startCommand(0, 1);
        // The history page is the last request of the login series, so the wait ends once it is
        // recorded.
        waitFor(() -> last(calls, "/reader/book_hist.php") != null);
        assertEquals("5120140001", last(calls, "/reader/redr_verify.php").param("passwd"));
        // The flag stays false even though the history page was requested.
        assertFalse(LibraryLogin.loggedIn);
    }

    @Test
    public void currentLoansAreListedAndATapRenews() throws Exception {
        List<Call> calls = opac();
        // The first loan is due in three days and has not been renewed yet.
        due("A0105231", 3, 0);
        readerLoggedIn("5120140001");
        LibraryFrame frame = refreshed();
        // The latest login request carries the reader number.
        assertEquals("5120140001", last(calls, "/reader/redr_verify.php").param("number"));
        assertEquals(List.of("Java编程思想", "数据结构(C语言版)", "三体"), shown(frame, "username"));
        assertEquals("(美)埃克尔", frame.rows.get(0).get("location"));
        // The due date shown is the one due() wrote, today plus three days.
        assertEquals(LocalDate.now().plusDays(3).toString(), frame.rows.get(0).get("mreturntime"));
        assertEquals("读者：张三　当前借阅：3册次", frame.reader.getText().toString());

        // Tapping the first loan renews it; the OPAC moves its due date to today plus 30 and
        // raises renewed from 0 to 1.
        tap(frame, 0);
        String renewed = LocalDate.now().plusDays(30).toString();
        waitFor(() -> renewed.equals(frame.rows.get(0).get("mreturntime")));
        assertEquals(1, ((JSONObject) server.server.data().getJSONObject("library").getJSONArray("loans").get(0))
                .getIntValue("renewed"));

        // With renewed now at 1, a second tap on the same loan is refused with the
        // maximum-renewals toast.
        tap(frame, 0);
        waitFor(() -> "对不起,超过最大续借次数,无法续借".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historyListsTheReturnedBooks() throws Exception {
        readerLoggedIn("5120140001");
        LibraryFrame frame = refreshed();
        // Tab 1 shows the history loaded by the same refresh.
        frame.tabs.getTabAt(1).select();
        assertEquals(List.of("Python编程入门", "Java核心技术", "算法导论"), shown(frame, "username"));
        assertEquals("(美)霍斯特曼", frame.rows.get(1).get("location"));
    }

    @Test
    public void searchFromAHotWordAndTheNextPage() throws Exception {
        JSONObject books = server.server.data().getJSONObject("library").getJSONObject("books");
        // Adds 20 copies of one record under the numbers 0000900000 to 0000900019; each clone is a
        // separate object, so a Java search spans more than one page.
        for (int i = 0; i < 20; i++)
            books.put(String.format("00009000%02d", i), books.getJSONObject("0000107788").clone());
        List<Call> calls = opac();
        LibraryFrame frame = Robolectric.buildActivity(LibraryFrame.class).setup().get();
        // Tab 2 lists the hot words, and a tap on one starts the search.
        frame.tabs.getTabAt(2).select();
        waitFor(() -> frame.list.getAdapter() != null);
        assertEquals(List.of("Java", "Python", "数据结构", "机器学习", "三体"), shown(frame, "text"));

        tap(frame, 0);
        waitFor(() -> frame.results);
        // One page shows 20 rows, while resultCount reports 22 hits in all.
        assertEquals(20, frame.rows.size());
        assertEquals(22, SearchResult.resultCount);
        assertEquals(37, server.server.data().getJSONObject("library").getJSONObject("searches").getIntValue("Java"));
        assertEquals(View.VISIBLE, frame.more.getVisibility());

        // The toast is reset so the wait below only sees a toast raised by the next-page request.
        ShadowToast.reset();
        frame.more.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // MoreBookWebPage.java:53 selects a blank query: the next page is asked for, and not read
        assertEquals("2", last(calls, "/opac/openlink.php").param("page"));
        // The next-page request keeps the search title.
        assertEquals("Java", last(calls, "/opac/openlink.php").param("title"));
        assertEquals(20, frame.rows.size());
    }

    @Test
    public void topBookDetailIsAskedForAndKeptAsAFavourite() throws Exception {
        List<Call> calls = opac();
        LibraryFrame frame = Robolectric.buildActivity(LibraryFrame.class).setup().get();
        // Tab 3 lists the top books; a tap asks the OPAC for the detail of the first one.
        frame.tabs.getTabAt(3).select();
        waitFor(() -> frame.list.getAdapter() != null);
        assertEquals("Java编程思想", frame.rows.get(0).get("bookname"));

        tap(frame, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // SearchBookDetailWebpage.java:43 tests a blank label, so each entry is split at a "/";
        // :108 selects a blank query
        assertEquals("0000105231", last(calls, "/opac/item.php").param("marc_no"));
        assertEquals("Java编程思想", frame.getTitle().toString());
        // The store menu item saves the shown book; get(0) assumes it is the only favourite.
        shadowOf(frame).clickMenuItem(R.id.library_store);
        LibraryStore kept = DBManager.getInstance().getLibraryHelper().getDao(LibraryStore.class).queryForAll().get(0);
        assertEquals("0000105231", kept.bookcode);
        assertEquals("(美)埃克尔", kept.bookauthor);
        assertEquals("TP312JA/E12", kept.booknumber);

        // Back leaves the detail; tab 4 lists the favourites and reopens the stored book's detail.
        frame.onBackPressed();
        frame.tabs.getTabAt(4).select();
        assertEquals(List.of("Java编程思想"), shown(frame, "bookname"));
        tap(frame, 0);
        assertEquals("Java编程思想", frame.getTitle().toString());
    }

    @Test
    public void dueSoonReminderOpensTheLibraryAndLogoutClearsIt() throws Exception {
        // Loans are due in 2, 20 and 24 days; the reminder is expected to name only the first
        // loan's book.
        due("A0105231", 2, 0);
        due("A0098012", 20, 0);
        due("A0120001", 24, 0);
        readerLoggedIn("5120140001");
        refreshed();
        // The reminder is read under id 3 from the app's notification manager.
        Notification reminder = shadowOf(AideApplication.getInstance().getNotificationManager()).getNotification(3);
        assertEquals("您的Java编程思想快到期了", shadowOf(reminder).getContentTitle().toString());
        Intent opened = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LibraryFrame.class.getName(), opened.getComponent().getClassName());

        // Opening the reminder's intent shows all three loans; logout from the menu brings back
        // the login panel and empties the loan and history tables.
        LibraryFrame frame = Robolectric.buildActivity(LibraryFrame.class, opened).setup().get();
        assertEquals(3, frame.list.getAdapter().getCount());
        shadowOf(frame).clickMenuItem(R.id.library_logout);
        assertEquals(View.VISIBLE, frame.login.getVisibility());
        assertEquals(0, DBManager.getInstance().getLibraryHelper().getDao(Library.class).countOf());
        assertEquals(0, DBManager.getInstance().getLibraryHelper().getDao(LibraryHistory.class).countOf());
    }
}
