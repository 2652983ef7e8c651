/*
 * Opens the "ecard" SQLite database through OrmLite and owns the EcardData and EcardConsumeAllData
 * tables. Android calls onCreate on first open and onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade drops both tables, reruns onCreate, then wipes the ecard_config
 * preferences, so any version change discards all stored card data instead of migrating it.
 */
package org.norveria.database.ecard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.norveria.frame.AideApplication;

public class EcardDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ecard";

    /**
     * Raising this number is what triggers the drop-and-recreate path; a database stored at
     * version 5 runs onUpgrade(db, cs, 5, 6) on next open.
     */
    private static final int DATABASE_VERSION = 6;

    public EcardDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Both creates share one try block, so if the first throws, the second table is never
            // created and the error is only printed.
            TableUtils.createTableIfNotExists(connectionSource, EcardData.class);
            TableUtils.createTableIfNotExists(connectionSource, EcardConsumeAllData.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, EcardData.class, true);
            TableUtils.dropTable(connectionSource, EcardConsumeAllData.class, true);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        onCreate(db, connectionSource);
        clearSp();
    }

    // 升级数据库后同时清掉配置文件
    private void clearSp() {
        SharedPreferences sp = AideApplication.getInstance().getSharedPreferences("ecard_config", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

}
