/*
 * ORMLite entity for a news channel, keyed by channel_id, with flags for the user's subscription
 * and the default subscription.
 */
package org.norveria.database.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新闻频道 (部门)
 */
@DatabaseTable(tableName = "NewsDepartment")
public class NewsDepartmentTable {
    /**
     * channel_id is the primary key, so one row per channel.
     */
    @DatabaseField(id = true)
    public int channel_id;
    @DatabaseField
    public String channel_name;
    // 用户订阅了该频道
    @DatabaseField
    public boolean isCustomized;
    // 按学院默认订阅的频道
    @DatabaseField
    public boolean isDefaultCustomized;
}
