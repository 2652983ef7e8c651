/*
 * Loads each library web page on the app's shared plain HTTP client against the test server and
 * checks what the page leaves behind: rows in the local library tables, values put on the client
 * with `putData`/`setAttribute`, or changes to the server's loan JSON. `load` resets the shared
 * `done` flag, sends the page and blocks until that page's overridden `onFinish` sets it, so pages
 * run strictly one after another. Search and detail inputs are set on static fields before
 * loading, and carry over to later loads. The reminder helper refills the `Library` table from day
 * offsets and returns the notification posted under id 3.
 */
package org.norveria.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.library.Library;
import org.norveria.database.library.LibraryHistory;
import org.norveria.frame.AideApplication;
import org.norveria.http.AsyncHttpRequestResponseInterface;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.library.util.LibraryUtils;
import org.norveria.library.web.BookDetailMoreWebpage;
import org.norveria.library.web.BookRceommendWebpage;
import org.norveria.library.web.BorrowHistroyWebPage;
import org.norveria.library.web.CurrentBorrowWebPage;
import org.norveria.library.web.RenewWebPage;
import org.norveria.library.web.SearchDetailWebpage;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.robolectric.RobolectricTestRunner;

/** The library's pages read what the OPAC renders, and the due-date reminder counts the loans. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest {

    /**
     * Holds the test server whose `data()` JSON is read and changed directly; `loan` hands back
     * live objects from it, so edits there change what the server answers.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Shared by `load` and every anonymous page's `onFinish`; only one page may be in flight at a
     * time, because a second page would set the same flag.
     */
    boolean[] done = {false};

    /** Sends a page on the app's client and waits until it has finished. */
    AsyncWaeHttpClient load(AsyncHttpRequestResponseInterface page) throws Exception {
        // Clearing first matters: a `true` left by the previous page would let the wait return
        // before this page has finished.
        done[0] = false;
        // This is the same client that the renewal and detail tests fill before calling `load`,
        // which is how their inputs reach the page.
        AsyncWaeHttpClient client = HttpManager.getInstance().getPlainClient();
        client.sendRequest(page);
        // Blocks until the page's `onFinish` sets the flag, so the caller's assertions see the
        // finished results.
        waitFor(() -> done[0]);
        return client;
    }

    /**
     * Scans the server's `library.loans` array for a matching barcode and returns that live
     * object, so `put` calls on it change the server state.
     */
    JSONObject loan(String barcode) {
        for (Object loan : server.server.data().getJSONObject("library").getJSONArray("loans"))
            if (((JSONObject) loan).getString("barcode").equals(barcode))
                return (JSONObject) loan;
        // Callers dereference the result directly, so an unknown barcode fails the test with a
        // NullPointerException.
        return null;
    }

    @Test
    public void loansAndHistoryPagesGiveEveryColumn() throws Exception {
        LibraryFrameTest.session("5120140001");
        load(new CurrentBorrowWebPage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        // `get(1)` is the second stored loan, which relies on the table keeping the rows in page
        // order.
        Library loan = DBManager.getInstance().getLibraryHelper().getDao(Library.class).queryForAll().get(1);
        assertEquals("A0098012", loan.barcode);
        assertEquals("严蔚敏", loan.author);
        assertEquals("2026-10-08", loan.borrowDate);
        assertEquals("1", loan.borrowNumber);
        assertEquals("中文图书借阅室(二楼)", loan.place);
        assertEquals("无", loan.affix);
        assertEquals("7B1E4D22", loan.check);
        // The current count keeps its unit suffix as text, unlike the bare "1" in `borrowNumber`.
        assertEquals("3册次", loan.currentborrowNumber);

        load(new BorrowHistroyWebPage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        List<LibraryHistory> history = DBManager.getInstance().getLibraryHelper().getDao(LibraryHistory.class).queryForAll();
        // The page stores one row per history entry; index 2 is the last of three, and its
        // `number` "3" matches that position.
        assertEquals(3, history.size());
        LibraryHistory record = history.get(2);
        assertEquals("3", record.number);
        assertEquals("A0100456", record.barcode);
        assertEquals("算法导论", record.name);
        assertEquals("2026-05-10", record.borrowDate);
        assertEquals("2026-06-08", record.returnDate);
        assertEquals("中文图书借阅室(三楼)", record.place);
    }

    /** The OPAC's reasons for refusing a renewal, and the due date left as it was. */
    @Test
    public void renewalsTooEarlyOrOverdueAreRefused() throws Exception {
        LibraryFrameTest.session("5120140001");
        // A due date 11 days ahead and one a day past set up the two refusal reasons checked
        // below.
        loan("A0105231").put("due", LocalDate.now().plusDays(11).toString());
        loan("A0098012").put("due", LocalDate.now().minusDays(1).toString());
        // Sets the renewal count to 0, so the check after each refused renewal can show that it
        // stayed at 0.
        loan("A0098012").put("renewed", 0);
        // Each case holds the barcode, its check code and the exact refusal text expected in
        // `ERRORSTATE`.
        String[][] cases = {{"A0105231", "3F2A9C01", "对不起,未到续借时间,无法续借"},
                {"A0098012", "7B1E4D22", "对不起,图书超期,无法续借"}};
        for (String[] renewal : cases) {
            // Barcode and check code go on the same plain client that `load` sends the page on.
            HttpManager.getInstance().getPlainClient().putData("barcode", renewal[0]);
            HttpManager.getInstance().getPlainClient().putData("check", renewal[1]);
            AsyncWaeHttpClient client = load(new RenewWebPage() {
                @Override
                public void onFinish() {
                    done[0] = true;
                }
            });
            assertEquals(renewal[2], client.getData("ERRORSTATE"));
            // A refused renewal must not raise the server's renewal count.
            assertEquals(0, loan(renewal[0]).getIntValue("renewed"));
        }
        assertEquals(LocalDate.now().plusDays(11).toString(), loan("A0105231").getString("due"));
    }

    @Test
    public void searchPageGivesEachBookAndThePager() throws Exception {
        // The search page takes its keyword and type from these static fields; they keep their
        // values between loads.
        SearchResult.searchName = "Java";
        SearchResult.searchType = 1;
        AsyncWaeHttpClient client = load(new SearchDetailWebpage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        // The page reports the outcome through the `STATE` value on the client, and puts the rows
        // under `BOOKINFO`.
        assertEquals(SearchDetailWebpage.STATUS_FOUND, client.getData("STATE"));
        List<Map<String, Object>> books = (List<Map<String, Object>>) client.getData("BOOKINFO");
        assertEquals(List.of("Java核心技术", "Java编程思想"), List.of(books.get(0).get("bookname"), books.get(1).get("bookname")));
        Map<String, Object> book = books.get(1);
        assertEquals("(美)埃克尔", book.get("author"));
        assertEquals("2", book.get("storenumber"));
        assertEquals("1", book.get("canborrow"));
        assertEquals("0000105231", book.get("booknum"));
        assertEquals("TP312JA/E12", book.get("indexnum"));
        // The paging numbers come back on static `SearchResult` fields: 2 results fit on 1 page,
        // and page 1 is current.
        assertEquals(2, SearchResult.resultCount);
        assertEquals(1, SearchResult.currentPage);
        assertEquals(1, SearchResult.pageCount);

        SearchResult.searchName = "刘慈欣";
        SearchResult.searchType = 2;
        client = load(new SearchDetailWebpage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        assertEquals("三体", ((List<Map<String, Object>>) client.getData("BOOKINFO")).get(0).get("bookname"));

        // A numeric prefix with type 4 returns two titles, and the assertion fixes their order.
        SearchResult.searchName = "9787302";
        SearchResult.searchType = 4;
        client = load(new SearchDetailWebpage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        assertEquals(List.of("机器学习", "数据结构(C语言版)"), titles((List<Map<String, Object>>) client.getData("BOOKINFO")));

        // `searchType` is still 4 from the previous search, because only the keyword is changed
        // here.
        SearchResult.searchName = "没有 这本书";
        client = load(new SearchDetailWebpage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        assertEquals(SearchDetailWebpage.STATUS_NOT_FOUND, client.getData("STATE"));
    }

    /**
     * Collects `bookname` in list order; a row without that key adds null rather than being
     * skipped.
     */
    static List<Object> titles(List<Map<String, Object>> books) {
        List<Object> titles = new ArrayList<>();
        for (Map<String, Object> book : books)
            titles.add(book.get("bookname"));
        return titles;
    }

    /** Top books are the most borrowed (loans and history), ties in catalogue order. */
    @Test
    public void topBooksPageGivesRankMarcNumberAndCallNumber() throws Exception {
        AsyncWaeHttpClient client = load(new BookRceommendWebpage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        // This page returns its list as an attribute, not through `getData`.
        List<Map<String, Object>> books = (List<Map<String, Object>>) client.getAttribute("bookrecommendlist");
        // Only the first three ranks are compared, so rows beyond them do not affect the test.
        assertEquals(List.of("Java编程思想", "三体", "Java核心技术"), titles(books).subList(0, 3));
        Map<String, Object> second = books.get(1);
        // Rank, MARC number and call number are all strings; `number` "2" is this row's rank.
        assertEquals("2", second.get("number"));
        assertEquals("0000120001", second.get("marcno"));
        assertEquals("刘慈欣", second.get("author"));
        assertEquals("重庆出版社", second.get("publisher"));
        assertEquals("I247.5/L66", second.get("indexnum"));
    }

    /** The summary, its line breaks kept, goes just before the holdings ("馆藏地"). */
    @Test
    public void summaryIsPutBeforeTheHoldings() throws Exception {
        List<Map<String, Object>> detail = new ArrayList<>();
        // `row` builds title/info maps; the two rows are placed on the client as `BookDetailInfo`
        // for the page to extend.
        detail.add(LibraryFrame.row("title", "题名", "info", "Java编程思想"));
        detail.add(LibraryFrame.row("title", "馆藏地", "info", "中文图书借阅室(三楼)"));
        HttpManager.getInstance().getPlainClient().setAttribute("BookDetailInfo", detail);
        BookDetailMoreWebpage.isbn = "9787111213826";
        AsyncWaeHttpClient client = load(new BookDetailMoreWebpage() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        List<Map<String, Object>> shown = (List<Map<String, Object>>) client.getAttribute("BookDetailInfoMore");
        // Two given rows plus the summary make 3; the summary sits at index 1, which pushes the
        // holdings row to index 2.
        assertEquals(3, shown.size());
        assertEquals("内容简介", shown.get(1).get("title"));
        String info = (String) shown.get(1).get("info");
        // The regex allows spaces around the newline but requires the line break itself to stay.
        assertTrue(info.matches("从语法到设计讲解Java语言。\\s*\n\\s*每章配有练习。"));
    }

    /**
     * Builds one `Library` row per offset, named with the suffix 0, 1, 2 and so on, and dated
     * today plus `dueInDays[i]`; it then runs the reminder and returns notification 3, or null if
     * none was posted.
     */
    Notification reminder(int... dueInDays) throws Exception {
        // Cancelling first keeps a notification left by an earlier call from being returned again,
        // which would break the null check.
        AideApplication.getInstance().getNotificationManager().cancelAll();
        LibraryUtils.clearLibraryTable();
        for (int i = 0; i < dueInDays.length; i++)
            DBManager.getInstance().getLibraryHelper().getDao(Library.class).create(new Library("B" + i, "书" + i, "",
                    "", LocalDate.now().plusDays(dueInDays[i]).toString(), "0", "", "", "", ""));
        LibraryUtils.notifyDueBooks();
        return shadowOf(AideApplication.getInstance().getNotificationManager()).getNotification(3);
    }

    /** Due within five days (today included) or overdue; overdue books name the message. */
    @Test
    public void reminderCountsBooksDueSoonAndOverdue() throws Exception {
        // Due in 5 and in 30 days gives no reminder, while 4 days does (as in the next checks), so
        // the window is today through 4 days ahead.
        assertNull(reminder(5, 30));
        // Of 5 and 0, only the book due today (suffix 1) falls in the window, and a single book is
        // named in the title.
        assertEquals("您的书1快到期了", shadowOf(reminder(5, 0)).getContentTitle().toString());
        // Two books in the window (4 and 1) switch the title to a count; the book due in 9 days is
        // left out.
        assertEquals("您有2本图书快到期了", shadowOf(reminder(4, 1, 9)).getContentTitle().toString());
        // Overdue outranks due-soon: the book due in 2 days is ignored, and the title names the
        // one that is a day late.
        Notification overdue = reminder(2, -1);
        assertEquals("您的书1过期了", shadowOf(overdue).getContentTitle().toString());
        assertEquals("请您赶紧去图书馆还书！=_=", shadowOf(overdue).getContentText().toString());
        assertEquals("您的书0过期了", shadowOf(reminder(-1, 2)).getContentTitle().toString());
        // Two overdue books (-3 and -20) give the counted overdue title, while the book due
        // tomorrow is ignored.
        assertEquals("您已经有2本书过期了", shadowOf(reminder(-3, 1, -20)).getContentTitle().toString());
    }
}
