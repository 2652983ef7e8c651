/*
 * Maps the GroupChatInfo table, keyed by groupId. Every column except headImgUrl is declared NOT
 * NULL, so those three must be set before a row is saved.
 */
package org.norveria.database.lessonchat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "GroupChatInfo")
public class GroupChatInfoDB {
    @DatabaseField(id = true, canBeNull = false)
    public String groupId;

    @DatabaseField(canBeNull = false)
    public String groupName;

    @DatabaseField(canBeNull = false)
    public String isMember;

    @DatabaseField(canBeNull = true)
    public String headImgUrl;
}
