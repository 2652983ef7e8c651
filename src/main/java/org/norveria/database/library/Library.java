/*
 * Maps the Library table, one row per barcode, which is the primary key. Every column is text, and
 * only affix and check are declared nullable. The ten-argument constructor fills all of them in
 * declaration order, so swapping two String arguments still compiles.
 */
package org.norveria.database.library;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Library")
public class Library {
    @DatabaseField(id = true)
    public String barcode;

    @DatabaseField
    public String name;

    @DatabaseField
    public String author;

    @DatabaseField
    public String borrowDate;

    @DatabaseField
    public String returnDate;

    @DatabaseField
    public String borrowNumber;

    @DatabaseField(canBeNull = true)
    public String affix;

    @DatabaseField
    public String place;

    @DatabaseField(canBeNull = true)
    public String check;

    /**
     * Kept separate from borrowNumber; both are stored as strings rather than numbers, so any
     * comparison on them is textual.
     */
    @DatabaseField
    public String currentborrowNumber;

    public Library() {
    }

    public Library(String barcode, String name, String author, String borrowDate,
                   String returnDate, String borrowNumber, String affix, String place,
                   String check, String currentborrowNumber) {
        this.barcode = barcode;
        this.name = name;
        this.author = author;
        this.borrowDate = borrowDate;
        this.returnDate = returnDate;
        this.borrowNumber = borrowNumber;
        this.affix = affix;
        this.place = place;
        this.check = check;
        this.currentborrowNumber = currentborrowNumber;
    }
}
