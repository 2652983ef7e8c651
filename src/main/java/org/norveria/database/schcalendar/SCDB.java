/*
 * ORMLite entity for one school-calendar week, keyed by SC_id, with year, month, the seven day
 * dates and the school week.
 */
package org.norveria.database.schcalendar;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 校历的一周
 */
@DatabaseTable(tableName = "SC")
public class SCDB {
    /**
     * Primary key that may not be null, one row per week id.
     */
    @DatabaseField(id = true, canBeNull = false)
    public int SC_id;
    @DatabaseField
    public String year;
    @DatabaseField
    public String month;
    // 周一至周日的日期, 逗号分隔, 0 为无日期
    @DatabaseField
    public String dayArray;
    @DatabaseField
    public String schoolWeek;
}
