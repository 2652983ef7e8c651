/*
 * Fetches the top-100 page and turns each link in its first table into a search keyword. The
 * keywords are saved as a list of single-entry maps under "text", stored as the client attribute
 * "hotbooklistdetail".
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

public class KeyWordWebpage extends JsoupHttpRequestResponse {
	
	private List<Map<String, Object>> keywordList;
	private String rawText;
	private String keyword;
	public static final String top100Url = "http://203.0.113.45:8080/opac/top100.php";
	public static String searchType = null;

	@Override
	public void execute(AsyncWaeHttpRequest request) {
		request.setUrl(top100Url);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		keywordList = new  ArrayList<Map<String, Object>>();
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {
		//initialize
		rawText = null;
		keyword = null;
		// searchType is static, so setting it here changes the value that every other reader of
		// the field sees.
		searchType = "keyword";

		List<Element> hotBooks = document.getElementsByTag("table").get(0).getElementsByTag("a");
		for(Element book:hotBooks)
		{
			Map<String, Object> hotBooksMap = new HashMap<String, Object>();
			
			//keyword is the text before the first space
			rawText = book.html();
			// For link text "java 123" the keyword is "java".
			keyword = rawText.substring(0, rawText.indexOf(" "));
			hotBooksMap.put("text", keyword);
			keywordList.add(hotBooksMap);
		}

		getClient().setAttribute("hotbooklistdetail", keywordList);

		
	}

}
