/*
 * Library screen with five tabs. show(tab) resets the screen and fills the list either from the
 * database (loans, history, favourites) or from the network (search keywords, popular books). The
 * fields rows, results and book record what is on screen; onItemClick and the menu act on them.
 * Network callbacks check on(tab) or compare book by identity, so a reply that arrives after the
 * user moved to another tab or opened or closed a detail is dropped. A non-null book marks detail
 * mode, which back, home or any tab selection leaves.
 */
package org.norveria.library;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.database.library.LibraryHistory;
import org.norveria.database.library.LibraryStore;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.library.util.BookDetailAdapter;
import org.norveria.library.util.CurrentListAdapter;
import org.norveria.library.util.HSListAdapter;
import org.norveria.library.util.LibraryBgTask;
import org.norveria.library.util.LibraryUtils;
import org.norveria.library.util.StoreListAdapter;
import org.norveria.library.web.BookDetailMoreWebpage;
import org.norveria.library.web.BookRceommendWebpage;
import org.norveria.library.web.KeyWordWebpage;
import org.norveria.library.web.LoginLibrary;
import org.norveria.library.web.MoreBookWebPage;
import org.norveria.library.web.SearchBookDetailWebpage;
import org.norveria.library.web.SearchDetailWebpage;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 图书馆: 当前借阅 (点击续借) 与借阅历史 (未登录时先登录), 图书检索 (热门检索词, 下一页), 热门图书,
 * 我的收藏; 点击图书看详情与简介, 可收藏. 借还提醒通知打开此页
 */
public class LibraryFrame extends BaseActivity implements TabLayout.OnTabSelectedListener,
        AdapterView.OnItemClickListener {

    /**
     * These must match the order of the titles in R.array.library_tabs. show treats every tab up
     * to HISTORY as needing login, so LOANS and HISTORY must stay first.
     */
    private static final int LOANS = 0, HISTORY = 1, SEARCH = 2, TOP = 3, STORE = 4;

    TabLayout tabs;
    ListView list;
    View login, searchBar, more, empty;
    TextView reader, message;
    EditText number, password, searchText;
    Spinner searchType;
    /** 列表的行; 检索页显示的是检索结果 (否则为热门检索词) */
    List<Map<String, Object>> rows = new ArrayList<>();
    /**
     * On the search tab, false means rows are hot keywords and true means rows are search results.
     * This decides what a click does and whether late replies are applied.
     */
    boolean results;
    /** 正在看详情的图书: MARC 号, 题名, 责任者, 索书号 */
    String[] book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_frame);
        setTitle(R.string.app_name_library);
        tabs = (TabLayout) findViewById(R.id.library_tabs);
        list = (ListView) findViewById(R.id.library_borrow_list);
        login = findViewById(R.id.library_login);
        searchBar = findViewById(R.id.library_search);
        more = findViewById(R.id.library_more);
        reader = (TextView) findViewById(R.id.library_reader);
        message = (TextView) findViewById(R.id.library_login_message);
        number = (EditText) findViewById(R.id.library_number);
        password = (EditText) findViewById(R.id.library_password);
        searchText = (EditText) findViewById(R.id.library_search_text);
        searchType = (Spinner) findViewById(R.id.library_search_type);
        // Tabs are added before the listener is registered, so adding them triggers no show; the
        // first page is drawn by the explicit show(LOANS).
        for (String title : getResources().getStringArray(R.array.library_tabs))
            tabs.addTab(tabs.newTab().setText(title));
        tabs.addOnTabSelectedListener(this);
        empty = findViewById(R.id.empty);
        list.setOnItemClickListener(this);
        Map<String, String> account = new SystemAccountManager().getAccountInfo(4);
        number.setText(account.get(SystemAccountManager.KEY_SYSTEM_ACCOUNT));
        password.setText(account.get(SystemAccountManager.KEY_SYSTEM_PASSWORD));
        findViewById(R.id.library_login_button).setOnClickListener(v -> login());
        // Spinner position + 1 gives the search type, so the spinner entries must be title,
        // author, subject and ISBN in that order.
        findViewById(R.id.library_search_button).setOnClickListener(v ->
                search(searchText.getText().toString().trim(), searchType.getSelectedItemPosition() + 1));
        more.setOnClickListener(v -> nextPage());
        show(LOANS);
    }

    /**
     * Every library page uses this one client, so the login cookies and the shared data map carry
     * over between requests.
     */
    static AsyncWaeHttpClient client() {
        return HttpManager.getInstance().getPlainClient();
    }

    /** 显示一页: 借阅两页未登录时为登录框 */
    void show(int tab) {
        // Clearing book leaves detail mode, and the menu is rebuilt to match.
        book = null;
        setTitle(R.string.app_name_library);
        invalidateOptionsMenu();
        // Only LOANS and HISTORY show the login box, and only when the user is not logged in.
        boolean loginFirst = tab <= HISTORY && !LibraryLogin.loggedIn;
        login.setVisibility(loginFirst ? View.VISIBLE : View.GONE);
        list.setEmptyView(loginFirst ? null : empty);
        list.setVisibility(loginFirst ? View.GONE : View.VISIBLE);
        empty.setVisibility(View.GONE);
        searchBar.setVisibility(tab == SEARCH ? View.VISIBLE : View.GONE);
        more.setVisibility(View.GONE);
        reader.setText(LibraryLogin.loggedIn ? getString(R.string.library_reader, LibraryLogin.readerName,
                LibraryLogin.currentBorrowCount) : getString(R.string.library_not_login));
        // rows is reset so that a click never reads the previous tab's rows. It stays empty while
        // the login box is shown.
        rows = new ArrayList<>();
        results = false;
        if (loginFirst)
            return;
        if (tab == LOANS) {
            rows = CurrentBorrow.books();
            list.setAdapter(new CurrentListAdapter(this, rows));
        } else if (tab == HISTORY) {
            try {
                for (LibraryHistory record : DBManager.getInstance().getLibraryHelper().getDao(LibraryHistory.class))
                    rows.add(row("username", record.name, "location", record.author));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            list.setAdapter(new HSListAdapter(this, rows));
        } else if (tab == STORE) {
            try {
                for (LibraryStore store : DBManager.getInstance().getLibraryHelper().getDao(LibraryStore.class))
                    rows.add(row("bookcode", store.bookcode, "bookname", store.bookname, "bookauthor",
                            store.bookauthor, "booknumber", store.booknumber));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            list.setAdapter(new StoreListAdapter(this, rows));
        } else {
            // The list is cleared while the network reply for SEARCH or TOP is pending.
            list.setAdapter(null);
            if (tab == SEARCH)
                hotWords();
            else
                topBooks();
        }
    }

    /**
     * Takes alternating String keys and values. For example, row("a", 1, "b", 2) gives {a=1, b=2}.
     * An odd argument count runs past the array.
     */
    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    /**
     * Replies are applied only when no detail is open and the selected tab is still the one that
     * asked.
     */
    boolean on(int tab) {
        return book == null && tabs.getSelectedTabPosition() == tab;
    }

    void failed() {
        Toast.makeText(this, R.string.system_busy, Toast.LENGTH_SHORT).show();
    }

    /** 题名与责任者两行的列表 (检索结果, 热门图书) */
    ListAdapter books(List<Map<String, Object>> books) {
        // Rows from search and from popular books must use the keys bookname and author.
        return new SimpleAdapter(this, books, android.R.layout.simple_list_item_2,
                new String[]{"bookname", "author"}, new int[]{android.R.id.text1, android.R.id.text2});
    }

    /** 热门检索词, 点击即以之为主题词检索 */
    void hotWords() {
        client().sendRequest(new KeyWordWebpage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                // If search results are already shown, late hot keywords are dropped.
                if (on(SEARCH) && !results) {
                    rows = (List<Map<String, Object>>) getClient().getAttribute("hotbooklistdetail");
                    list.setAdapter(new SimpleAdapter(LibraryFrame.this, rows, android.R.layout.simple_list_item_1,
                            new String[]{"text"}, new int[]{android.R.id.text1}));
                }
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable t) {
                failed();
            }
        });
    }

    void topBooks() {
        client().sendRequest(new BookRceommendWebpage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                if (on(TOP))
                    list.setAdapter(books(rows = (List<Map<String, Object>>) getClient().getAttribute("bookrecommendlist")));
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable t) {
                failed();
            }
        });
    }

    /** 检索 (类型 1 题名, 2 责任者, 3 主题词, 4 ISBN); 还有下一页时显示“下一页” */
    void search(String text, int type) {
        // Empty text starts no search.
        if (text.length() == 0)
            return;
        // The query goes into SearchResult's static fields before the request is built.
        SearchResult.searchName = text;
        SearchResult.searchType = type;
        client().sendRequest(new SearchDetailWebpage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                if (!on(SEARCH))
                    return;
                // Any state other than STATUS_FOUND shows an empty result list and hides the
                // next-page button.
                boolean found = STATUS_FOUND.equals(getHttpManager().getData("STATE"));
                results = true;
                rows = found ? (List<Map<String, Object>>) getHttpManager().getData("BOOKINFO") : new ArrayList<>();
                list.setAdapter(books(rows));
                // For example, on page 1 of 3 the next-page button shows, and on page 3 of 3 it
                // hides.
                more.setVisibility(found && SearchResult.currentPage < SearchResult.pageCount ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable t) {
                failed();
            }
        });
    }

    void nextPage() {
        client().sendRequest(new MoreBookWebPage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                if (on(SEARCH) && results) {
                    // The new page is appended to the current results. The results check stops it
                    // from mixing into hot keywords.
                    rows.addAll((List<Map<String, Object>>) getHttpClient().getData("BOOKINFO"));
                    list.setAdapter(books(rows));
                    more.setVisibility(SearchResult.currentPage < SearchResult.pageCount ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable t) {
                failed();
            }
        });
    }

    /** 图书详情 (SearchBookDetailWebpage), 有 ISBN 时加上简介 (BookDetailMoreWebpage) */
    void detail(Object marcNo, Object name, Object author, Object callNumber) {
        // shown is captured for identity checks. show() sets book to null and another detail()
        // makes a new array, so replies for a detail that is no longer open are ignored.
        final String[] shown = book = new String[]{(String) marcNo, (String) name, (String) author, (String) callNumber};
        setTitle(book[1]);
        invalidateOptionsMenu();
        searchBar.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        list.setAdapter(new BookDetailAdapter(this, rows = new ArrayList<>()));
        // The MARC number is passed to the page through a static field before sending.
        SearchBookDetailWebpage.marcNo = book[0];
        client().sendRequest(new SearchBookDetailWebpage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                // Without an ISBN, only the basic detail is shown. If fetching the introduction
                // fails, the basic detail is shown as well.
                if (BookDetailMoreWebpage.isbn == null) {
                    showDetail(shown, "BookDetailInfo");
                    return;
                }
                getHttpClient().sendRequest(new BookDetailMoreWebpage() {
                    @Override
                    public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                        showDetail(shown, "BookDetailInfoMore");
                    }

                    @Override
                    public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable t) {
                        showDetail(shown, "BookDetailInfo");
                    }
                });
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable t) {
                failed();
            }
        });
    }

    void showDetail(String[] shown, String key) {
        if (book == shown)
            list.setAdapter(new BookDetailAdapter(this, rows = (List<Map<String, Object>>) client().getData(key)));
    }

    void login() {
        // The card number is trimmed but the password is not.
        final String user = number.getText().toString().trim(), secret = password.getText().toString();
        // The credentials go into the shared map before LoginLibrary runs.
        client().putParam("id", user);
        client().putParam("password", secret);
        message.setText(R.string.library_logging_in);
        // Success arrives through login(), which saves the account and redraws the tab. Failure
        // arrives through onResult, which falls back to LibraryUtils.resultMessage when the text
        // is empty.
        new LoginLibrary(client()) {
            @Override
            public void login() {
                // The account is saved only after a successful login.
                new SystemAccountManager().updateAccount(4, user, secret, null);
                message.setText("");
                show(tabs.getSelectedTabPosition());
            }

            @Override
            public void onResult(String info) {
                message.setText(info.length() != 0 ? info : LibraryUtils.resultMessage);
                Toast.makeText(LibraryFrame.this, message.getText(), Toast.LENGTH_SHORT).show();
            }
        }.run();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while a detail is shown.
        if (book != null)
            return;
        Map<String, Object> row = rows.get(position);
        // Each source names the book-number key differently: search uses booknum, popular uses
        // marcno and favourites uses bookcode.
        int tab = tabs.getSelectedTabPosition();
        if (tab == LOANS)
            CurrentBorrow.renew(this, row, () -> {
                if (on(LOANS))
                    show(LOANS);
            });
        else if (tab == SEARCH && !results) {
            // Position 2 is type 3, subject, matching the +1 mapping of the search button.
            searchType.setSelection(2);
            searchText.setText((String) row.get("text"));
            search((String) row.get("text"), 3);
        } else if (tab == SEARCH)
            detail(row.get("booknum"), row.get("bookname"), row.get("author"), row.get("indexnum"));
        else if (tab == TOP)
            detail(row.get("marcno"), row.get("bookname"), row.get("author"), row.get("indexnum"));
        else if (tab == STORE)
            detail(row.get("bookcode"), row.get("bookname"), row.get("bookauthor"), row.get("booknumber"));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        show(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting reloads the tab and also closes any open detail.
        show(tab.getPosition());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library, menu);
        // Favouriting appears only in detail mode. Refresh and logout appear only in list mode
        // while logged in.
        menu.findItem(R.id.library_store).setVisible(book != null);
        menu.findItem(R.id.library_refresh).setVisible(book == null && LibraryLogin.loggedIn);
        menu.findItem(R.id.library_logout).setVisible(book == null && LibraryLogin.loggedIn);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.library_store) {
            try {
                // createOrUpdate updates a row with the same id instead of failing on it.
                DBManager.getInstance().getLibraryHelper().getDao(LibraryStore.class)
                        .createOrUpdate(new LibraryStore(book[0], book[1], book[2], null, book[3]));
                Toast.makeText(this, R.string.library_stored, Toast.LENGTH_SHORT).show();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (item.getItemId() == R.id.library_refresh)
            login();
        else if (item.getItemId() == R.id.library_logout) {
            // After logging out, show redraws the current tab from the login state.
            new LibraryBgTask().logout();
            show(tabs.getSelectedTabPosition());
        } else if (item.getItemId() == android.R.id.home && book != null)
            show(tabs.getSelectedTabPosition());
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onBackPressed() {
        // In detail mode, back returns to the tab's list instead of closing the screen.
        if (book != null)
            show(tabs.getSelectedTabPosition());
        else
            super.onBackPressed();
    }
}
