/*
 * Maps the ProxyInfo table. proxy_id is an assigned primary key rather than a generated one, so
 * the caller must set it, and an unset id saves as 0.
 */
package org.norveria.database.frame;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ProxyInfo")
public class ProxyInfoDB {

    @DatabaseField(id = true)
    public int proxy_id;
    @DatabaseField
    public String proxy_domain;
    @DatabaseField
    public String proxy_username;
    @DatabaseField
    public String proxy_password;
    @DatabaseField
    public int proxy_port;

}
