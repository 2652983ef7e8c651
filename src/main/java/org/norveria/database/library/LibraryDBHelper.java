/*
 * Opens the "library" SQLite database through OrmLite and owns five tables: Library, LibraryStore,
 * LibraryAccount, LibraryHistory and LibrarySearch. onCreate creates any that are missing.
 * onUpgrade drops all five and calls onCreate again, discarding every stored row on a version
 * change; no preferences are touched.
 */
package org.norveria.database.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class LibraryDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "library";

    /**
     * Android compares this with the stored version. For example, a database at 5 opened here
     * triggers onUpgrade with 5 and 6, wiping all five tables.
     */
    private static final int DATABASE_VERSION = 6;

    public LibraryDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // One try block covers all five creates, so an exception from one skips those after it
            // and is only printed.
            TableUtils.createTableIfNotExists(connectionSource, Library.class);
            TableUtils.createTableIfNotExists(connectionSource, LibraryStore.class);
            TableUtils.createTableIfNotExists(connectionSource, LibraryAccount.class);
            TableUtils.createTableIfNotExists(connectionSource, LibraryHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, LibrarySearch.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 升级数据，则删除所有表后重建
        try {
            TableUtils.dropTable(connectionSource, Library.class, true);
            TableUtils.dropTable(connectionSource, LibraryStore.class, true);
            TableUtils.dropTable(connectionSource, LibraryAccount.class, true);
            TableUtils.dropTable(connectionSource, LibraryHistory.class, true);
            TableUtils.dropTable(connectionSource, LibrarySearch.class, true);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        onCreate(db, connectionSource);
    }
}
