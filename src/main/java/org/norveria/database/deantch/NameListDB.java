/*
 * Maps one student on a class roll to the NameList table, keyed and indexed by the string id.
 * Class, grade, number and name are stored as text. It implements Serializable, so whole rows can
 * go through Java serialization.
 */
package org.norveria.database.deantch;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "NameList")
public class NameListDB implements Serializable {

    @DatabaseField(id = true, canBeNull = false, index = true)
    public String id;

    @DatabaseField
    public String classnum;

    @DatabaseField
    public String stugrade;

    @DatabaseField
    public String stuclass;

    @DatabaseField
    public String stunum;

    @DatabaseField
    public String stuname;

    @DatabaseField
    public int absent; //该学生总缺课次数或总缺勤节数
}
