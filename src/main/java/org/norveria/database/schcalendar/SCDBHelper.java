/*
 * Opens the SQLite database that stores the school calendar through ORMLite and keeps two tables,
 * mapped from SCDB and SCDescDB. Both tables are created on first open. When DATABASE_VERSION is
 * higher than the stored version, onUpgrade drops both tables and then runs onCreate, so an
 * upgrade discards every stored row instead of migrating it. SQL errors in either step are printed
 * and swallowed.
 */
package org.norveria.database.schcalendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * 校历数据库帮助类
 */
public class SCDBHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "schoolcalendar";
    /**
     * Raising this number is what makes an installed database run onUpgrade the next time it is
     * opened.
     */
    public static final int DATABASE_VERSION = 7;


    public SCDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when the database is created...
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, SCDB.class);
            TableUtils.createTableIfNotExists(connectionSource, SCDescDB.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the database needs to be upgraded. Drops the tables
     * and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {

        try {
            // Passing true makes dropTable ignore errors, so a table that is already missing does
            // not stop the second drop or the rebuild.
            TableUtils.dropTable(connectionSource, SCDB.class, true);
            TableUtils.dropTable(connectionSource, SCDescDB.class, true);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        onCreate(database, connectionSource);
    }
}
