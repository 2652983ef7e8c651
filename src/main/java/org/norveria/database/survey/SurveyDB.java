/*
 * ORMLite entity recording a survey's completion state for one user.
 */
package org.norveria.database.survey;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户完成问卷的状态
 */
@DatabaseTable(tableName = "Survey")
public class SurveyDB {
    /**
     * Generated id: the database assigns it on insert, so nothing here stops duplicate user and
     * survey pairs.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String survey_user_id;
    @DatabaseField
    public int survey_id;
    // 2 = 已完成
    @DatabaseField
    public int survey_state;
}
