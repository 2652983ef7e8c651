/*
 * Opens the SQLite database named dean at schema version 6 through ORMLite and keeps its four
 * tables in line with the AccountDB, CourseDB, ExamDB and ScoreDB classes. onCreate creates each
 * table only if it is missing. onUpgrade drops all four tables, rebuilds them through onCreate,
 * and then empties two preference files. Any version change therefore erases the stored accounts,
 * courses, exams and scores.
 */
package org.norveria.database.dean;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.norveria.frame.AideApplication;

public class DeanDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "dean";
    /**
     * Raising this number makes the next open run onUpgrade, which discards the data in all four
     * tables.
     */
    private static final int DATABASE_VERSION = 6;

    public DeanDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, AccountDB.class);
            TableUtils.createTableIfNotExists(connectionSource, CourseDB.class);
            TableUtils.createTableIfNotExists(connectionSource, ExamDB.class);
            TableUtils.createTableIfNotExists(connectionSource, ScoreDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as a table that does not exist, so one missing
            // table does not stop the other drops.
            TableUtils.dropTable(connectionSource, AccountDB.class, true);
            TableUtils.dropTable(connectionSource, CourseDB.class, true);
            TableUtils.dropTable(connectionSource, ExamDB.class, true);
            TableUtils.dropTable(connectionSource, ScoreDB.class, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the drops so the new empty tables match the current field annotations.
        onCreate(database, connectionSource);
        //清除数据库想保留的内容，如课程背景等
        clearSp();
    }

    //清空偏好表
    private void clearSp() {
        // Uses the application singleton's context, because onUpgrade receives no Context.
        Context context = AideApplication.getInstance().getApplicationContext();
        SharedPreferences deanConfig = context.getSharedPreferences("dean_config", Context.MODE_PRIVATE);
        // Each file is cleared as a whole, not key by key, and apply writes the change
        // asynchronously.
        deanConfig.edit().clear().apply();
        SharedPreferences courseBgConfig = context.getSharedPreferences("dean_week_course_bg", Context.MODE_PRIVATE);
        courseBgConfig.edit().clear().apply();
    }
}
