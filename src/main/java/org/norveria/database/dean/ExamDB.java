/*
 * Maps one exam entry to the Exam table. The database assigns id on insert, so a new object can be
 * saved with id 0. Every other column is free text with no null constraint.
 */
package org.norveria.database.dean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 考试数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "Exam") //考试
public class ExamDB {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String exam_time;
    @DatabaseField
    public String exam_type;
    @DatabaseField
    public String exam_event;
    @DatabaseField
    public String seat_number;
    @DatabaseField
    public String exam_place;
    @DatabaseField
    public String week;
    @DatabaseField
    public String exam_number;
    @DatabaseField
    public String exam_date;
    @DatabaseField
    public String course_name;
    @DatabaseField
    public String exam_place_detail;
}
