/*
 * Maps the RoomChatInfo table. roomId is the primary key, and both columns are declared NOT NULL.
 */
package org.norveria.database.lessonchat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RoomChatInfo")
public class RoomChatInfoDB {
    @DatabaseField(id = true, canBeNull = false)
    public String roomId;

    @DatabaseField(canBeNull = false)
    public String roomName;
}
