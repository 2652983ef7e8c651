/*
 * Reads the current loans saved in the Library table into rows for the loans list, and renews a
 * single loan. renew stores barcode and check in the plain client's map and sends RenewWebPage. It
 * shows any reason text, then fetches the current loans again before calling done.
 */
package org.norveria.library;

import android.content.Context;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.database.library.Library;
import org.norveria.frame.R;
import org.norveria.library.web.CurrentBorrowWebPage;
import org.norveria.library.web.RenewWebPage;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 当前借阅: Library 表中的借阅 (CurrentListAdapter 的行) 与续借
 */
public class CurrentBorrow {

    /** 每本一行: username 题名, location 责任者, mreturntime 应还日期, barcode 条码号, mcheck 续借校验码 */
    public static List<Map<String, Object>> books() {
        // On a database error, the rows read so far are returned, which may be an empty list.
        List<Map<String, Object>> books = new ArrayList<>();
        try {
            for (Library book : DBManager.getInstance().getLibraryHelper().getDao(Library.class)) {
                Map<String, Object> row = new HashMap<>();
                row.put("username", book.name);
                row.put("location", book.author);
                row.put("mreturntime", book.returnDate);
                row.put("barcode", book.barcode);
                row.put("mcheck", book.check);
                books.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return books;
    }

    /** 续借一本 (RenewWebPage 读 barcode 与 check), 再取当前借阅; 图书馆回答的原因 (续借不成时) 以 Toast 显示 */
    public static void renew(final Context context, Map<String, Object> book, final Runnable done) {
        // Both values must be in the shared map before sendRequest, because the page builds its
        // request from them during that call.
        HttpManager.getInstance().getPlainClient().putData("barcode", book.get("barcode"));
        HttpManager.getInstance().getPlainClient().putData("check", book.get("mcheck"));
        HttpManager.getInstance().getPlainClient().sendRequest(new RenewWebPage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                // A non-empty state is shown as a toast, but the loans are refetched either way.
                String state = (String) getHttpClient().getData("ERRORSTATE");
                if (state.length() != 0)
                    Toast.makeText(context, state, Toast.LENGTH_SHORT).show();
                // done runs only from this success callback, so it is never called if the refetch
                // does not succeed.
                getHttpClient().sendRequest(new CurrentBorrowWebPage() {
                    @Override
                    public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                        done.run();
                    }
                });
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable t) {
                // When the renewal fails, there is no refetch and done is not called.
                Toast.makeText(context, R.string.system_busy, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
