/*
 * Wipes the teacher-side state when the user logs out. It cancels the secure client's requests,
 * clears two preference files, and empties five teacher tables with ORMLite's TableUtils.
 */
package org.norveria.deantch.util;

import android.content.Context;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.norveria.database.deantch.AbsentRecordDB;
import org.norveria.database.deantch.AccountDB;
import org.norveria.database.deantch.CourseDB;
import org.norveria.database.deantch.DeanTchDBHelper;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 教师部分的后台任务: 退出登录时清除教师的配置和数据
 */
public class DeanTchBgTask {

    private Context context;

    public DeanTchBgTask(Context ctx) {
        this.context = ctx;
    }

    public void clearAllData() {
        // Pending secure-client requests are cancelled before any data is removed.
        HttpManager.getInstance().getSecureClient().cancelAllRequests(true);
        // commit writes synchronously, so both preference files are empty by the time this method
        // returns.
        context.getSharedPreferences("dean_tch_config", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("export_result", Context.MODE_PRIVATE).edit().clear().commit();
        DeanTchDBHelper helper = DBManager.getInstance().getDeanTchHelper();
        // Each table is cleared inside its own try, so a failure on one is printed and the
        // remaining tables are still cleared.
        for (Class<?> table : new Class<?>[]{AccountDB.class, CourseDB.class, NameListDB.class,
                TeacherClassDB.class, AbsentRecordDB.class})
            try {
                // clearTable deletes the rows but keeps the table definitions, so the tables can
                // be written again without being recreated.
                TableUtils.clearTable(helper.getConnectionSource(), table);
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }
}
