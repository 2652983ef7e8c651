/*
 * Opens the news SQLite database through ORMLite and creates the channel and news cache tables.
 * Any version change drops both tables and rebuilds them empty, so cached news and channel choices
 * are lost on upgrade.
 */
package org.norveria.database.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class NewsDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "news";
    private static final int DATABASE_VERSION = 6;

    public NewsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade call this again safely if a drop failed and
            // the table still exists.
            TableUtils.createTableIfNotExists(connectionSource, NewsDepartmentTable.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsTable.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 升级数据库, 则删除所有表后重建
        try {
            // The true argument makes dropTable ignore errors, such as the table being missing.
            TableUtils.dropTable(connectionSource, NewsDepartmentTable.class, true);
            TableUtils.dropTable(connectionSource, NewsTable.class, true);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        // Runs even if a drop threw, so the tables always get recreated.
        onCreate(db, connectionSource);
    }
}
