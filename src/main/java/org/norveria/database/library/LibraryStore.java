/*
 * Maps the LibraryStore table, one row per bookcode, which is the primary key. The name, author,
 * address and count are stored as text.
 */
package org.norveria.database.library;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LibraryStore")
public class LibraryStore {
    @DatabaseField(id = true)
    public String bookcode;

    @DatabaseField
    public String bookname;

    @DatabaseField
    public String bookauthor;

    @DatabaseField
    public String bookaddress;

    @DatabaseField
    public String booknumber;

    public LibraryStore() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    /**
     * Fills all five columns in declaration order; every argument is a String, so swapped
     * arguments are not caught at compile time.
     */
    public LibraryStore(String bookcode, String bookname, String bookauthor,
                        String bookaddress, String booknumber) {
        this.bookcode = bookcode;
        this.bookname = bookname;
        this.bookauthor = bookauthor;
        this.bookaddress = bookaddress;
        this.booknumber = booknumber;
    }
}
