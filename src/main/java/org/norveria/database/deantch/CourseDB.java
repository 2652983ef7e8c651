/*
 * Maps one teaching session to the Course table of the deanteacher database. It is keyed by
 * detail, and every column is stored as text.
 */
package org.norveria.database.deantch;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点名系统老师课程数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "Course")
public class CourseDB{

    //数据库对应的字段
    @DatabaseField(id = true)
    public String detail; //id
    @DatabaseField
    public String course_name;
    @DatabaseField
    public String course_number;
    @DatabaseField
    public String weekday;
    @DatabaseField
    public String start_section;
    @DatabaseField
    public String end_section;
    @DatabaseField
    public String start_week;
    @DatabaseField
    public String end_week;
    @DatabaseField
    public String teacher;
    @DatabaseField
    public String place;

    /**
     * ORMLite calls this empty constructor when it builds objects from query rows.
     */
    public CourseDB(){}

    /**
     * Fills all ten columns in declaration order. detail becomes the primary key, so two objects
     * built with the same detail refer to the same row when saved by id.
     */
    public CourseDB(String detail, String course_name, String course_number, String weekday, String start_section, String
                    end_section, String start_week, String end_week, String teacher, String place){
        this.detail = detail;
        this.course_name = course_name;
        this.course_number = course_number;
        this.weekday = weekday;
        this.start_section = start_section;
        this.end_section = end_section;
        this.start_week = start_week;
        this.end_week = end_week;
        this.teacher = teacher;
        this.place = place;
    }
}
