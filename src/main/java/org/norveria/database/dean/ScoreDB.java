/*
 * Maps one course grade to the Score table with a database-generated id. Year, term, score, makeup
 * score, credit and point are strings, so numeric use needs parsing. isSubmit is the only int flag
 * and defaults to 0.
 */
package org.norveria.database.dean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 成绩数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "Score") //成绩单
public class ScoreDB {

    //数据库对应的字段
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String school_year;
    @DatabaseField
    public String term;
    @DatabaseField
    public String course_number;
    @DatabaseField
    public String course_name;
    @DatabaseField
    public String score;
    @DatabaseField
    public String makeup_score;
    @DatabaseField
    public String credit;
    @DatabaseField
    public String point;
    @DatabaseField
    public String course_nature;

    @DatabaseField
    public int isSubmit; //是否已向系统提交到显示备选项
}
