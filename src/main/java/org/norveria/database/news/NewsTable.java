/*
 * ORMLite entity caching one news item, keyed by its string news_id and linked to its channel
 * through department_id.
 */
package org.norveria.database.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新闻列表缓存
 */
@DatabaseTable(tableName = "News")
public class NewsTable {
    /**
     * The string id is the primary key, so storing the same news_id again targets the same row.
     */
    @DatabaseField(id = true)
    public String news_id;
    @DatabaseField
    public int department_id;
    @DatabaseField
    public String news_title;
    @DatabaseField
    public String news_base_url;
    @DatabaseField
    public String news_icon_url;
    @DatabaseField
    public String news_time;
    @DatabaseField
    public String news_timestamp;
    @DatabaseField
    public String news_remark;
}
