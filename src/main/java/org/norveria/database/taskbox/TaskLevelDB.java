/*
 * ORMLite entity for the user's level: experience, coins, current and next titles, recent gains
 * and the experience needed to upgrade.
 */
package org.norveria.database.taskbox;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户等级, 只有一行
 */
@DatabaseTable(tableName = "TaskLevel")
public class TaskLevelDB {
    /**
     * Primary key; the single row is found by this id.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public int user_exp_value;
    @DatabaseField
    public int user_coin;
    @DatabaseField
    public String title;
    @DatabaseField
    public String next_title;
    @DatabaseField
    public int current_obtain_coin;
    @DatabaseField
    public int obtain_exp_value;
    @DatabaseField
    public int user_upgrade_exp;
}
