/*
 * Maps the UserSystem table, one login record per system per user. OrmLite uses the no-arg
 * constructor when reading rows, and the five-argument one fills every column.
 */
package org.norveria.database.frame;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserSystem")
public class UserSystemDB {

    /**
     * Primary key; two records with the same system_id cannot coexist.
     */
    @DatabaseField(id = true)
    public String system_id;
    @DatabaseField
    public String system_name;
    @DatabaseField
    public String username;
    @DatabaseField
    public String password;
    @DatabaseField
    public String mark;

    public UserSystemDB() {

    }

    public UserSystemDB(String system_id, String system_name, String username, String password, String mark) {
        this.system_id = system_id;
        this.system_name = system_name;
        this.username = username;
        this.password = password;
        this.mark = mark;
    }
}
