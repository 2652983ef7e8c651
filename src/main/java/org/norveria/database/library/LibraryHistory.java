/*
 * Maps the LibraryHistory table of past loans. The key is number rather than barcode, so the same
 * barcode can appear in several rows, while a repeated number refers to one row. The constructor
 * sets all seven columns, and OrmLite uses the no-arg one when it reads rows.
 */
package org.norveria.database.library;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LibraryHistory")
public class LibraryHistory {
    @DatabaseField(id = true)
    public String number;

    @DatabaseField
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
    public String place;

    public LibraryHistory() {
    }

    public LibraryHistory(String number, String barcode, String name, String author,
                          String borrowDate, String returnDate, String place) {
        this.number = number;
        this.barcode = barcode;
        this.name = name;
        this.author = author;
        this.borrowDate = borrowDate;
        this.returnDate = returnDate;
        this.place = place;
    }
}
