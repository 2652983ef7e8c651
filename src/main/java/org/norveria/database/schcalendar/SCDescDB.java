package org.norveria.database.schcalendar;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 校历日期描述Bean
 */
@DatabaseTable(tableName = "SCDesc")
public class SCDescDB {
    //ID
    @DatabaseField(id = true, canBeNull = false)
    public int id;
    //学年
    @DatabaseField(canBeNull = false)
    public String year;
    //描述
    @DatabaseField(canBeNull = false)
    public String Desc;
}
