/*
 * Maps one class meeting to the Course table, keyed by the detail string. Names, weekday,
 * sections, weeks, place and teacher are all stored as text, so any arithmetic on them needs
 * parsing first. isSubmit and type are the only int columns, and a fresh object saves 0 for both.
 */
package org.norveria.database.dean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 课程数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "Course") //课程表
public class CourseDB {
    //数据库对应的字段
    @DatabaseField(id = true)
    public String detail; //id
    @DatabaseField
    public String course_name;
    @DatabaseField
    public String course_number;
    @DatabaseField //星期几
    public String weekday;
    @DatabaseField //开始时间
    public String start_section;
    @DatabaseField //结束时间
    public String end_section;
    @DatabaseField
    public String teacher;
    @DatabaseField //上课地点
    public String place;
    @DatabaseField //上课周次
    public String weeks;
    @DatabaseField
    public String end_week;
    @DatabaseField
    public String start_week;

    @DatabaseField
    public String smartWeeks;
    @DatabaseField //每天上课的时间
    public String sections;

    @DatabaseField
    public int isSubmit; //是否已向系统提交到显示备选项

    @DatabaseField
    public String term; //学期
    @DatabaseField
    public int type; //课程类型
}
