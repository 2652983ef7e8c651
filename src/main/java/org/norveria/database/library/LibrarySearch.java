/*
 * Maps the LibrarySearch table of book search results. bookName is the primary key, so two
 * different books with the same title cannot both be stored. Every column, including the stock
 * count and the borrowable flag, is text.
 */
package org.norveria.database.library;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LibrarySearch")
public class LibrarySearch {
    // 图书名
    @DatabaseField(id = true)
    public String bookName;

    // 图书类别
    @DatabaseField
    public String bookType;

    // 图书存量
    @DatabaseField
    public String storeNumber;

    // 是否借阅
    @DatabaseField
    public String canBorrow;

    // 作者
    @DatabaseField
    public String author;

    // 出版社
    @DatabaseField
    public String press;

    public LibrarySearch() {

    }

    public LibrarySearch(String bookName, String bookType, String storeNumber,
                         String canBorrow, String author, String press) {
        this.bookName = bookName;
        this.bookType = bookType;
        this.storeNumber = storeNumber;
        this.canBorrow = canBorrow;
        this.author = author;
        this.press = press;
    }
}
