/*
 * Opens the "frame" SQLite database through OrmLite and owns four tables: PushInfoDB, ProxyInfoDB,
 * UserInfoDB and UserSystemDB. onCreate creates any that are missing. onUpgrade drops all four,
 * recreates them through onCreate, then clears the frame_first_use preferences. Every version
 * change therefore discards stored notices, proxy settings, user profiles and system accounts
 * together with the first-use flags.
 */
package org.norveria.database.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.norveria.frame.AideApplication;

public class FrameDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "frame";

    /**
     * Bump this whenever an entity's columns change; there is no migration, only drop and
     * recreate.
     */
    private static final int DATABASE_VERSION = 6;

    public FrameDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, PushInfoDB.class);
            TableUtils.createTableIfNotExists(connectionSource, ProxyInfoDB.class);
            TableUtils.createTableIfNotExists(connectionSource, UserInfoDB.class);
            TableUtils.createTableIfNotExists(connectionSource, UserSystemDB.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The catch takes any Exception, and one that escapes skips the remaining drops, yet
        // onCreate and clearSp still run afterwards.
        try {
            TableUtils.dropTable(connectionSource, PushInfoDB.class, true);
            TableUtils.dropTable(connectionSource, ProxyInfoDB.class, true);
            TableUtils.dropTable(connectionSource, UserInfoDB.class, true);
            TableUtils.dropTable(connectionSource, UserSystemDB.class, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        onCreate(db, connectionSource);
        clearSp();
    }

    // 升级数据库后清掉配置文件中的首次使用应用标志
    private void clearSp() {
        SharedPreferences sp = AideApplication.getInstance().getApplicationContext().getSharedPreferences("frame_first_use", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }
}
