/*
 * Requests the reader's full borrowing history (para_string=all, page 1) and saves each row as a
 * LibraryHistory record. onDocument first counts the <tr> tags in the table containing 责任者 to see
 * whether any rows exist beyond the header. It then walks the rows of the table containing 条码号,
 * skips the first row, and copies cells 0 to 6 into number, barcode, name, author, borrow date,
 * return date and place. Each record is saved with createOrUpdate, so a record whose id already
 * exists is updated instead of inserted.
 */
package org.norveria.library.web;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.database.library.LibraryHistory;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

/** 
 * 获取历史借阅列表的网页资源与解析
 */
public class BorrowHistroyWebPage extends JsoupHttpRequestResponse {
	
	/**
	 * rowCount holds the data rows found; matchCount is the running total that countOccurrences
	 * adds to.
	 */
	private int rowCount=0,matchCount=0;
	

    public static final String historyUrl = "http://203.0.113.45:8080/reader/book_hist.php";
    
    private LibraryHistory currentRecord;
    
    private Dao<LibraryHistory,Integer> historyDao;

	public BorrowHistroyWebPage() {
		super();
	}


	/**
	 * Counts recursively: each match adds one to matchCount, and the text after that match is
	 * searched again. Starting from a matchCount of 0, text with three "<tr>" tags returns 3. Text
	 * without the word returns 0 and leaves matchCount unchanged.
	 */
	public int countOccurrences(String text, String word)
    {
        if (text.contains(word))
        {
            matchCount++;
            countOccurrences(text.substring(text.indexOf(word) + word.length()), word);
            return matchCount;
        }
        else return 0;
    }

	@Override
	public void execute(AsyncWaeHttpRequest request) {
        request.setUrl(historyUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        request.getParams().put("para_string", "all");
        request.getParams().put("topage", "1");

	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {
		
	    Element eleHistoryTable = document.select("table:contains(责任者)").first();

		if(eleHistoryTable == null){
			rowCount = 0;
		}
		else{
			// Subtracting one drops the header row, so a table holding only its header gives 0 and
			// no rows are parsed.
			rowCount = countOccurrences(eleHistoryTable.toString(), "<tr>")-1;
			if(rowCount==0)
			{
				rowCount = 0;
			}
			else{

				//skip the header row
				int index = 1;
				
				Element eleCurrentHistoryTable = document.select("table:contains(条码号)").first();
				
				for( Element eleTr : eleCurrentHistoryTable.select("tr")){
					
					if(index==1)
					{
						index=0;
						continue;
					}
					
  
					String no = "";
					String barcode = "";
					String name = "";
					String author = "";
					String borrowTime = "";
					String returnTime ="";
					String place = "";
					int i=0;

					currentRecord =new LibraryHistory();
					
					for( Element eleTd : eleTr.select("td"))
					{

							switch(i){
							// A plain cell's value is the HTML between the first '>' (the end of
							// the <td> tag) and </td>; for example, <td>12</td> gives "12".
							case 0: no = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++;currentRecord.number = no;break;
							case 1: barcode = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++;currentRecord.barcode = barcode;break;
							case 2: {
									// The name sits inside a link: once the <td> tag is cut off,
									// the link text runs from the next '>' to </a>.
									String cellContent = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().length());
									name = cellContent.substring(cellContent.indexOf(">") + 1,  cellContent.indexOf("</a>"));
									i++;currentRecord.name = name;break;
								}
							case 3: author = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++;currentRecord.author = author;break;
							case 4: borrowTime = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++;currentRecord.borrowDate = borrowTime;break;
							case 5: returnTime = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++;currentRecord.returnDate = returnTime;break;
							case 6: place = eleTd.toString().substring(eleTd.toString().indexOf(">") + 1,  eleTd.toString().indexOf("</td>"));i++;currentRecord.place = place;break;
							default:;
							}
							
					}

					try {
						historyDao = DBManager.getInstance().getLibraryHelper().getDao(LibraryHistory.class);
						// The Dao is looked up and used once per row; a SQLException only skips
						// saving that row.
						historyDao.createOrUpdate(currentRecord);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}


	}
}
