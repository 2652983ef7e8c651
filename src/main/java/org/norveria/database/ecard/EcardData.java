/*
 * Maps the EcardData table, one cached card record per userName, which is the primary key, so two
 * records cannot share a userName.
 */
package org.norveria.database.ecard;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "EcardData")
public class EcardData {
    @DatabaseField(id = true)
    public String userName;

    @DatabaseField
    public String userId;

    @DatabaseField
    public String cardState;

    @DatabaseField
    public String cardType;

    /**
     * Stored as text like every column here, so any arithmetic on it must parse it first.
     */
    @DatabaseField
    public String residue;

    @DatabaseField
    public String accountDate;

    @DatabaseField
    public String expireDate;

    @DatabaseField
    public String userPassword;

    /**
     * Persisted, but the eight-argument constructor does not set it, so it stays null unless
     * assigned directly.
     */
    @DatabaseField
    public String sectionName;

    public EcardData() {
    }

    public EcardData(String userName, String userId, String cardState, String cardType, String residue,
                     String accountDate, String expireDate, String userPassword) {
        this.userName = userName;
        this.userId = userId;
        this.cardState = cardState;
        this.cardType = cardType;
        this.residue = residue;
        this.accountDate = accountDate;
        this.expireDate = expireDate;
        this.userPassword = userPassword;
    }
}
