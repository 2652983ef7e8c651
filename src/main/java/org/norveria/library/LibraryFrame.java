package org.norveria.library;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.database.library.Library;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.library.util.CurrentListAdapter;
import org.norveria.util.DBManager;

/**
 * 图书馆: 读者信息与当前借阅 (借还提醒通知打开此页)
 */
public class LibraryFrame extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_frame);
        setTitle(R.string.app_name_library);
        List<Map<String, Object>> books = new ArrayList<>();
        try {
            for (Library book : DBManager.getInstance().getLibraryHelper().getDao(Library.class)) {
                Map<String, Object> row = new HashMap<>();
                row.put("username", book.name);
                row.put("location", book.author);
                row.put("mreturntime", book.returnDate);
                books.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.library_reader)).setText(LibraryLogin.loggedIn
                ? getString(R.string.library_reader, LibraryLogin.loginStatus, LibraryLogin.reserveCount)
                : getString(R.string.library_not_login));
        ListView list = (ListView) findViewById(R.id.library_borrow_list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new CurrentListAdapter(this, books));
    }
}
