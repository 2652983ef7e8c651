/*
 * Maps one class taught by the teacher to the TeacherClass table, keyed and indexed by id.
 * Department, course, credit, time, place, week, campus and term are text. stunum and ordernum are
 * ints that save 0 when left unset.
 */
package org.norveria.database.deantch;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点名系统老师班级数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "TeacherClass")
public class TeacherClassDB {

    @DatabaseField(id = true, canBeNull = false, index = true)
    public String id; //老师所教授的班级id

    @DatabaseField
    public String department;

    @DatabaseField
    public String coursenum;

    @DatabaseField
    public String coursename;

    @DatabaseField
    public String credit;

    @DatabaseField
    public String courseorder;

    @DatabaseField
    public String time;

    @DatabaseField
    public String place;

    @DatabaseField
    public String week;

    @DatabaseField
    public String campus;

    @DatabaseField
    public int stunum;

    @DatabaseField
    public String courseterm;

    @DatabaseField
    public int ordernum;

    @DatabaseField
    public String TSK;

}
