/*
 * Opens the "lessonchat" SQLite database through OrmLite for the GroupChatInfoDB and
 * RoomChatInfoDB tables. onCreate adds whichever table is missing. onUpgrade drops both and
 * rebuilds them through onCreate, so stored group and room rows are lost on any version change.
 */
package org.norveria.database.lessonchat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class LessonChatDBHelper extends OrmLiteSqliteOpenHelper {

    // lessonChat 模块专用数据库
    private static final String DATABASE_NAME = "lessonchat";

    private static final int DATABASE_VERSION = 6;

    public LessonChatDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, GroupChatInfoDB.class);
            TableUtils.createTableIfNotExists(connectionSource, RoomChatInfoDB.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, GroupChatInfoDB.class, true);
            TableUtils.dropTable(connectionSource, RoomChatInfoDB.class, true);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        onCreate(db, connectionSource);
    }
}
