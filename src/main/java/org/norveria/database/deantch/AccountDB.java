/*
 * Maps a teacher login to the Account table of the deanteacher database, keyed and indexed on
 * user_id. user_id, password, type and get_class may not be null, and type defaults to 老师.
 */
package org.norveria.database.deantch;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点名系统老师账户数据库表对象，作为数据库表的基础支持
 */
@DatabaseTable(tableName = "Account")
public class AccountDB {

    //数据库对应的字段
    @DatabaseField(id = true, canBeNull = false, index = true)
    public String user_id; //教师号

    @DatabaseField(canBeNull = false)
    public String password; //教师密码

    @DatabaseField(canBeNull = false, defaultValue = "老师")
    public String type;

    @DatabaseField(canBeNull = true)
    public String name; //教师姓名

    /**
     * Because this is a primitive int, an object left unset saves 0.
     */
    @DatabaseField(canBeNull = false)
    public int get_class;

    /**
     * ORMLite needs this no-argument constructor to build objects from query rows.
     */
    public AccountDB(){}

    public AccountDB(String user_id, String password, String type, String name, int get_class){
        this.user_id = user_id;
        this.password = password;
        this.type = type;
        this.name = name;
        this.get_class = get_class;
    }
}
