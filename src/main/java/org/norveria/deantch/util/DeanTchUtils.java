/*
 * Holds the roll-call selection in mutable static fields shared by the screens, plus helpers that
 * empty teacher tables. The fields start as null or 0 and last only as long as the process.
 */
package org.norveria.deantch.util;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.norveria.database.deantch.AccountDB;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.util.DBManager;

/**
 * 点名过程中各页面共用的状态: 所选教学班及点名方式
 */
public class DeanTchUtils {

    /** 所选教学班的课程号 (课程号 + 课序号), 即其学生名单的 classnum */
    public static String courseNum;
    /** 所选教学班的选课人数 */
    public static int stuCount;
    /** 所选教学班的 id */
    public static String teacherClassId;
    /** 点名方式: 1 随机, 2 重点关注, 3 顺序 */
    public static int namedWay;
    /** 随机点名的人数 */
    public static int randomCount;

    /** 清除保存的教师账户, 点名主页不再取课 */
    public static void resetAccount() {
        clear(AccountDB.class);
    }

    /** 清除教学班和学生名单 */
    public static void resetCourses() {
        // The two tables are cleared independently, and the second is still attempted if the first
        // fails.
        clear(TeacherClassDB.class);
        clear(NameListDB.class);
    }

    /**
     * Errors are printed and swallowed, so callers cannot tell whether the table was actually
     * emptied.
     */
    private static void clear(Class<?> table) {
        try {
            TableUtils.clearTable(DBManager.getInstance().getDeanTchHelper().getConnectionSource(), table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
