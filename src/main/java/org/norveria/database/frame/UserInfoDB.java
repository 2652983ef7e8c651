/*
 * Maps the UserInfo table, one profile per user_stu_id, which is the primary key.
 */
package org.norveria.database.frame;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserInfo")
public class UserInfoDB {
    @DatabaseField(id = true)
    public String user_stu_id;
    @DatabaseField
    public String user_name;
    /**
     * Held in a single byte, so only values from -128 to 127 fit.
     */
    @DatabaseField
    public byte user_sex;
    @DatabaseField
    public String user_qqnumber;
    @DatabaseField
    public String user_tel;
    @DatabaseField
    public String user_head_link;
    @DatabaseField
    public byte user_type;
    /**
     * A boxed Long, unlike the primitive fields, so a missing birthday or registration time can be
     * stored as null rather than 0.
     */
    @DatabaseField
    public Long user_birthday;
    @DatabaseField
    public Long user_registtime;
    @DatabaseField
    public String user_nickname;
    @DatabaseField
    public String user_college;
    @DatabaseField
    public String user_class;
    @DatabaseField
    public String user_specialty;
    @DatabaseField
    public String user_education;
    @DatabaseField
    public String user_password;
    @DatabaseField
    public String user_idcard;
    @DatabaseField
    public String user_address;
    @DatabaseField
    public String user_hometown;
    @DatabaseField
    public String user_sign;
    @DatabaseField
    public String user_capacity;
    @DatabaseField
    public String user_mark;
    /**
     * A primitive int, so a profile saved without setting it stores version 0.
     */
    @DatabaseField
    public int user_info_version;
}
