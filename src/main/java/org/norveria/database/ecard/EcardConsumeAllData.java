/*
 * Maps one row of the EcardConsumeAllData table with a float trade amount. tradeTime is the
 * primary key, so two trades with the same time string cannot both be stored, and the no-arg
 * constructor is what OrmLite uses to build rows it reads.
 */
package org.norveria.database.ecard;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "EcardConsumeAllData")
public class EcardConsumeAllData {
    @DatabaseField(id = true)
    public String tradeTime;

    @DatabaseField
    public float tradeMoney;

    public EcardConsumeAllData() {

    }

    public EcardConsumeAllData(String tradeTime, float tradeMoney) {
        this.tradeTime = tradeTime;
        this.tradeMoney = tradeMoney;
    }
}
