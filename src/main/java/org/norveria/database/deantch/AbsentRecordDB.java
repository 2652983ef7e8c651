/*
 * Maps one attendance entry to the AbsentRecord table, holding course, teacher and student
 * identity plus an absent count and a time string. The id is generated on insert and is indexed.
 */
package org.norveria.database.deantch;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点名系统教师的所有考勤记录数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "AbsentRecord")
public class AbsentRecordDB {
    @DatabaseField(canBeNull = false, generatedId = true, index = true)
    public int id;

    @DatabaseField
    public String coursename;

    @DatabaseField
    public String coursenum;

    @DatabaseField
    public String teachername;

    @DatabaseField
    public String stuname;

    @DatabaseField
    public String stuclass;

    @DatabaseField
    public String stunum;

    @DatabaseField
    public int absent;

    @DatabaseField
    public String time;
}
