/*
 * ORMLite entity for one task: its type, name, description, experience and coin rewards,
 * completion state and icon URL.
 */
package org.norveria.database.taskbox;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Task")
public class TaskDB {
    /**
     * task_id is the primary key, one row per task.
     */
    @DatabaseField(id = true)
    public int task_id;
    @DatabaseField
    public String type_name;
    @DatabaseField
    public String name;
    @DatabaseField
    public String describe;
    @DatabaseField
    public int exp_value;
    @DatabaseField
    public int coin;
    // 0 未完成, 1 已完成
    @DatabaseField
    public int statue;
    @DatabaseField
    public String task_icon_url;
}
