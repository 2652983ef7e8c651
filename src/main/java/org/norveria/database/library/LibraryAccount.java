/*
 * Maps the LibraryAccount table, one saved account per user, which is the primary key. passw and
 * numall are kept alongside it as plain text columns.
 */
package org.norveria.database.library;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LibraryAccount")
public class LibraryAccount {
    @DatabaseField(id = true)
    public String user;

    @DatabaseField
    public String passw;

    // 名字
    @DatabaseField
    public String name;

    @DatabaseField
    public String numall;

    public LibraryAccount() {

    }

    public LibraryAccount(String user, String passw, String name, String numall) {
        this.user = user;
        this.passw = passw;
        this.name = name;
        this.numall = numall;
    }
}
