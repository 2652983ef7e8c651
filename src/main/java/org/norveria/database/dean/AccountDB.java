/*
 * Maps one academic-system login to the Account table. user_id is the primary key, password may
 * not be null, and type is stored as 学生 when it is left null on insert.
 */
package org.norveria.database.dean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 教务系统账户数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "Account") //教务系统账户
public class AccountDB {

    @DatabaseField
    public String name; //教务系统姓名、昵称

    @DatabaseField(defaultValue = "学生")
    public String type;

    @DatabaseField(id = true)
    public String user_id; //学号

    @DatabaseField(canBeNull = false)
    public String password; //教务系统密码
}
