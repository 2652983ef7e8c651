/*
 * Downloads the top-books page and turns each table row into a map. Cells 0 to 4 supply the
 * sequence number, title and marc number, author, publisher and index number. The list is stored
 * on the client as "bookrecommendlist". The per-book fields are reused from row to row and reset
 * at the start of each parse.
 */
package org.norveria.library.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

public class BookRceommendWebpage extends JsoupHttpRequestResponse {

	private List<Map<String,Object>>    bookList;
	private String number;
	private String marcNo;
	private String bookName;
	private String author;
	private String publisher;
	private String indexNum;


	public static final String topBooksUrl = "http://203.0.113.45:8080/top/top_book.php";


	@Override
	public void execute(AsyncWaeHttpRequest request) {
		request.setUrl(topBooksUrl);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		bookList = new ArrayList<Map<String,Object>>();
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {

		//initialize
		number = null;
		bookName = null;
		author = null;
		publisher = null;
		indexNum = null;
		marcNo = null;

		List<Element> trTag = document.getElementsByTag("tr");

		for(Element tr:trTag)
		{

			//book sequence
			number = tr.getElementsByTag("td").get(0).html();

			//marc number of the book
			Element td1 = tr.getElementsByTag("td").get(1);
			marcNo = td1.toString();
			// The marc number is the 10 characters starting at the first '0' in the cell's HTML,
			// so a link containing 0000123456 yields "0000123456". With no '0', the whole cell
			// HTML is kept.
			int digitIndex = marcNo.indexOf("0");
			if(digitIndex != -1)
			{
				marcNo = marcNo.substring(digitIndex,digitIndex+10);
			}

			//book name
			bookName = td1.text();


			//book author
			Element td2 = tr.getElementsByTag("td").get(2);
			author = td2.html();

			//publishing house
			Element td3 = tr.getElementsByTag("td").get(3);
			publisher=td3.html();

			//index of the book
			Element td4 = tr.getElementsByTag("td").get(4);
			indexNum=td4.html();


			Map<String, Object> bookMap =   new HashMap<String, Object>();
			bookMap.put("marcno", marcNo);
			bookMap.put("number", number);
			bookMap.put("bookname", bookName);
			bookMap.put("author", author);
			bookMap.put("publisher", publisher);
			bookMap.put("indexnum", indexNum);


			bookList.add(bookMap);
		}


		getClient().setAttribute("bookrecommendlist",bookList);

	}



}
