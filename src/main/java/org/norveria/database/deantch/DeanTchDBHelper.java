/*
 * Opens the SQLite database named deanteacher at version 6. It manages five tables: accounts,
 * courses, name lists, taught classes and absence records. onCreate adds each table only if it is
 * missing. onUpgrade drops all five tables and calls onCreate again, so a version change erases
 * all stored data. Unlike the dean helper, it leaves preference files untouched.
 */
package org.norveria.database.deantch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DeanTchDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "deanteacher";
    /**
     * Changing this value makes the next open of the database run onUpgrade.
     */
    private static final int DATABASE_VERSION = 6;

    public DeanTchDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, AccountDB.class);
            TableUtils.createTableIfNotExists(connectionSource, CourseDB.class);
            TableUtils.createTableIfNotExists(connectionSource, NameListDB.class);
            TableUtils.createTableIfNotExists(connectionSource, TeacherClassDB.class);
            TableUtils.createTableIfNotExists(connectionSource, AbsentRecordDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // With errors ignored, the drops carry on past a table that was never created. Any
            // other exception is only printed, and the tables are then rebuilt.
            TableUtils.dropTable(connectionSource, AccountDB.class, true);
            TableUtils.dropTable(connectionSource, CourseDB.class, true);
            TableUtils.dropTable(connectionSource, NameListDB.class, true);
            TableUtils.dropTable(connectionSource, TeacherClassDB.class, true);
            TableUtils.dropTable(connectionSource, AbsentRecordDB.class, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        onCreate(database, connectionSource);
    }
}
