/*
 * Maps the PushInfo table of received notices. The database fills in notice_num on insert, and
 * is_read is false for any newly built object.
 */
package org.norveria.database.frame;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PushInfo")
public class PushInfoDB {

    @DatabaseField(generatedId = true)
    public int notice_num;
    @DatabaseField
    public String notice_title;
    @DatabaseField
    public String notice_content;
    @DatabaseField
    public long notice_time;
    // 此条通知消息是否已读
    @DatabaseField
    public boolean is_read;
}
