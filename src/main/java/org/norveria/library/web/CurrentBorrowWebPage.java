/*
 * Loads the reader's current loans page, reads how many books are borrowed and saves each loan row
 * as a Library record. The count is cut out of the paragraph containing 最大借阅 and is also published
 * as an "N册次" string on LibraryLogin.currentBorrowCount. When the count is not empty, each row
 * after the header of the table containing 条码号 is parsed into barcode, title, author, borrow and
 * return dates, borrow number, place and affix. A value from the row's first div is added, and the
 * record is saved with createOrUpdate and followed by a LibraryUtils.notifyDueBooks call.
 */
package org.norveria.library.web;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.database.library.Library;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.library.LibraryLogin;
import org.norveria.library.util.LibraryUtils;
import org.norveria.util.DBManager;

public class CurrentBorrowWebPage extends JsoupHttpRequestResponse {


	public CurrentBorrowWebPage() {
		super();
	}
	
	/**
	 * Static, so the last parsed count can be read from other classes until the next parse.
	 */
	public static int borrowCount = 0;
	public static final String currentBorrowUrl = "http://203.0.113.45:8080/reader/book_lst.php";

	@Override
	public void execute(AsyncWaeHttpRequest request) {
	    request.setUrl(currentBorrowUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {
		
		Library currentLibrary;
	    Element eleBorrowCount = document.select("P:contains(最大借阅)").first();

		String currentborrowedBooks;
		
		// The number sits between "blue" and </b>. Adding 6 skips the four letters of blue and the
		// two characters after them, so markup like class="blue">3</b> yields "3".
		currentborrowedBooks = eleBorrowCount.toString().substring(eleBorrowCount.toString().indexOf("blue") + 6,
				eleBorrowCount.toString().indexOf("</b>"));
	    // The same offsets give the number's length. Zero means the tag is empty, which is taken
	    // as no loans, so no table rows are read.
	    if((eleBorrowCount.toString().indexOf("</b>") - eleBorrowCount.toString().indexOf("blue") - 6) == 0)
	    {
	    	borrowCount = 0;
	    	Library currentLib=new Library();
	        currentLib.currentborrowNumber = borrowCount+"册次";
	        LibraryLogin.currentBorrowCount = currentLib.currentborrowNumber;
	    }
	    else
	    {
	    	// borrowCount only feeds the "册次" label; the rows are read from the table whatever its
	    	// value.
	    	borrowCount = Integer.parseInt(currentborrowedBooks);
	    	
	    	int indexSkp=0;

	    	Element eleCurrentBookBorrowTable = document.select("table:contains(条码号)").first();
	    	
	    	for( Element eleTr : eleCurrentBookBorrowTable.select("tr")){

                // indexSkp only ever reaches 1, so only the first row, the header, is skipped.
                if(indexSkp==0){ indexSkp++; continue; }
                
                currentLibrary=new Library();
                currentLibrary.currentborrowNumber = borrowCount+"册次";
                System.out.println(currentLibrary.currentborrowNumber);
                // currentBorrowCount is set again for every row, always to the same value.
                LibraryLogin.currentBorrowCount = currentLibrary.currentborrowNumber;
                String barcode = "";
                String author = "";
                String name = "";
                String borrowTime = "";
                String returnTime = "";
                String borrowNumber= "";
                String place = "";
                String affix = "";
                String check ="";
                int i=0;

                Element eleDiv = eleTr.select("div").first();

                // The check value comes from the first div's markup: skip the first comma and the
                // character after it, then stop one character before the next comma. For
                // ('a','XYZ','b') this leaves XYZ.
                check = eleDiv.toString().substring(eleDiv.toString().indexOf(",") + 2 , eleDiv.toString().length());
                currentLibrary.check = check.substring(0, check.indexOf(",") - 1);

                for( Element eleTd : eleTr.select("td")){
                    switch(i){
                        case 0: barcode = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++; currentLibrary.barcode = barcode;break;
                        case 1: {
                            // Cell 1 holds the title as link text with the author after it. The
                            // title runs from the link's '>' to </a>. The author starts 6
                            // characters after </a> begins, skipping its 4 characters plus the
                            // next 2, and runs up to </td>.
                            String cellContent = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().length());
                            int linkEnd = cellContent.indexOf("</a>");
                            name = cellContent.substring(cellContent.indexOf(">") + 1,  linkEnd);
                            currentLibrary.name = name;
                            author = cellContent.substring(linkEnd + 6, cellContent.length());
                            author = author.substring(0, author.indexOf("</td>"));
                            i++;
                            currentLibrary.author = author;
                            break;
                        }
                        case 2: borrowTime = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++; currentLibrary.borrowDate = borrowTime;break;
                        case 3: {
                            // The return date is wrapped in a font tag, so it is read from that
                            // tag's '>' up to </font>.
                            String cellContent = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().length());
                            returnTime = cellContent.substring(cellContent.indexOf(">") + 1,  cellContent.indexOf("</font>"));i++; currentLibrary.returnDate = returnTime;break;
                        }
                        case 4: borrowNumber= eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++; currentLibrary.borrowNumber = borrowNumber;break;
                        case 5: place = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++; currentLibrary.place = place;break;
                        case 6: affix = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++; currentLibrary.affix = affix;break;
                        default:;
                    }

                }

                try {
                	Dao<Library,Integer> libraryDao = DBManager.getInstance().getLibraryHelper().getDao(Library.class);
					if(libraryDao != null)
					{
						libraryDao.createOrUpdate(currentLibrary);
                        // Runs after every saved row and rereads the whole Library table, so
                        // notification 3 may be reposted once per row, each time from the rows
                        // saved so far.
                        LibraryUtils.notifyDueBooks();
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
	    	}
	    }
	}
}
