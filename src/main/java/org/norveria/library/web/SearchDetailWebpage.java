/*
 * Searches the library catalogue and turns the result page into a list of book rows. buildRequest
 * runs first: it picks the search field from type, puts the query into both the URL and the POST
 * parameters, and adds two headers. onDocument then parses the returned HTML and fills the shared
 * counters in SearchResult. It builds one map per result row and hands the list and an outcome
 * string to the HTTP manager under BOOKINFO and STATE. key and type are copied from SearchResult
 * when the object is created, so later changes to those statics don't reach an existing instance.
 */
package org.norveria.library.web;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.library.LibrarySearch;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.library.SearchResult;
import org.norveria.library.util.LibraryUtils;

public class SearchDetailWebpage extends JsoupHttpRequestResponse {

	/**
	 * Public and static, so every instance writes the same value; once onDocument has run it holds
	 * STATUS_FOUND or STATUS_NOT_FOUND.
	 */
	public static String status = "状态";
	private LibrarySearch librarySearch;
	private String key = SearchResult.searchName;
	/**
	 * Read once at construction. Values 1 to 4 select a title, author, keyword or isbn search; any
	 * other value leaves the URL and strSearchType unset, while the shared parameters below are
	 * still added.
	 */
	private int type = SearchResult.searchType;
	/**
	 * onDocument appends rows here, and the same list object is stored under BOOKINFO.
	 */
	private List<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
	public static final String STATUS_FOUND = "搜索成功";
	public static final String STATUS_NOT_FOUND = "未搜索到结果";
	public static final String STATUS_CANCELLED = "取消搜索";
	public static final String SEARCH_URL = "http://203.0.113.45:8080/opac/openlink.php?strSearchType=";

	@Override
	public void buildRequest(AsyncWaeHttpRequest requestBuilder) {

		if (type == 1) {
			// The query appears twice: URL-encoded in the query string here, and raw in the
			// strText parameter below.
			requestBuilder
					.setUrl(SEARCH_URL
							+ "title&match_flag=forward&historyCount=1&strText="
							+ Uri.encode(key)
							+ "&doctype=ALL&displaypg=20&showmode=list&sort=CATA_DATE&orderby=desc&location=ALL");
			requestBuilder.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
			requestBuilder.getParams().put("strSearchType", "title");
		} else if (type == 2) {
			requestBuilder
					.setUrl(SEARCH_URL
							+ "author&match_flag=forward&historyCount=1&strText="
							+ Uri.encode(key)
							+ "&doctype=ALL&displaypg=20&showmode=list&sort=CATA_DATE&orderby=desc&location=ALL");
			requestBuilder.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
			requestBuilder.getParams().put("strSearchType", "author");
		} else if (type == 3) {
			requestBuilder
					.setUrl(SEARCH_URL
							+ "keyword&match_flag=forward&historyCount=1&strText="
							+ Uri.encode(key)
							+ "&doctype=ALL&displaypg=20&showmode=list&sort=CATA_DATE&orderby=desc&location=ALL");
			requestBuilder.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
			requestBuilder.getParams().put("strSearchType", "keyword");
		} else if (type == 4) {
			requestBuilder
					.setUrl(SEARCH_URL
							+ "isbn&match_flag=forward&historyCount=1&strText="
							+ Uri.encode(key)
							+ "&doctype=ALL&displaypg=20&showmode=list&sort=CATA_DATE&orderby=desc&location=ALL");
			requestBuilder.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
			requestBuilder.getParams().put("strSearchType", "isbn");
		}
		// These parameters are the same for all four search types and repeat what the URL already
		// carries.
		requestBuilder.getParams().put("match_flag", "forward");
		requestBuilder.getParams().put("historyCount", "1");
		requestBuilder.getParams().put("strText", key);
		requestBuilder.getParams().put("doctype", "ALL");
		requestBuilder.getParams().put("displaypg", "20");
		requestBuilder.getParams().put("showmode", "list");
		requestBuilder.getParams().put("sort", "CATA_DATE");
		requestBuilder.getParams().put("orderby", "desc");
		requestBuilder.getParams().put("location", "ALL");
		// The headers go onto the shared HTTP manager, not onto this request builder.
		getHttpManager().addHeader("Referer", "http://203.0.113.45:8080/opac/search.php");
		getHttpManager().addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {
		librarySearch = new LibrarySearch();
		// Each result row is an li whose text contains 可借复本; zero matches is the only path to
		// STATUS_NOT_FOUND.
		Elements elements = document.select("li:contains(可借复本)");
		status = STATUS_CANCELLED;
		if (elements.size() == 0) {
			status = STATUS_NOT_FOUND;
			
		} else {
			status = STATUS_FOUND;
			// The total is the text of the first strong inside the first p containing 检索到; text
			// that is not a plain integer makes parseInt throw.
			SearchResult.resultCount = Integer.parseInt(document
					.select("p:contains(检索到)").first().select("strong ")
					.first().text());
			Element element = document.select("span:contains(上一页)")
					.first();
			// The pager span can be absent. In that case currentPage and pageCount keep their values
			// from an earlier search.
			if (element != null) {
				int i = 0;
				Elements pageFonts = element.select("font");
				// The first <font> holds currentPage and the second holds pageCount. The loop stops
				// at the third.
				for (Element font : pageFonts) {
					if (i == 0) {
						SearchResult.currentPage = Integer
								.parseInt(font.text());
					}
					if (i == 1) {
						SearchResult.pageCount = Integer
								.parseInt(font.text());
					}
					if (i == 2) {
						break;
					}
					i++;
				}
			}

			int i = 0;
			for (Element element2 : elements) {
				i++;
				Log.e("搜索", "" + i);
				// librarySearch is a single object reused for every row, and author is reset here
				// because the token loop below builds it by appending.
				librarySearch.author = null;
				element = element2.select("h3").first();
				Element elementType = element.select("span").first();
				Element elementBookName = element.select("a").first();
				String elementNumber = element.toString();
				// indexnum is the raw HTML between the end of the title link and the closing h3;
				// the +4 skips the four characters of "</a>".
				String number = elementNumber.substring(
						elementNumber.indexOf("</a>") + 4,
						elementNumber.indexOf("</h3>"));
				Element element3 = element2.select("div").first();
				String divHtml = element3.toString();
				// booknum is the ten characters that follow the first lowercase "l" in the div's
				// HTML.
				String bookNumber = divHtml.substring(divHtml.indexOf("l") + 1,
						divHtml.indexOf("l") + 11);
				librarySearch.bookType = elementType.text();
				librarySearch.bookName = elementBookName.text();
				// Drops a two-character prefix and then one leading dot: "1.Java" becomes "Java",
				// and "12.Java" becomes ".Java" and then "Java".
				String name = librarySearch.bookName.substring(2);
				if (name.substring(0, 1).equals(".")) {
					name = name.substring(1);
				}
				element3 = element2.select("p").first();
				String authorPress = element3.text();
				// The line is split on single spaces. Tokens 0 and 1 keep the text after the
				// full-width colon, or the whole token if there is none, since indexOf then gives
				// -1. Token 2 starts the author, tokens 3 up to length-4 are appended with no
				// separator, and token length-3 is the press. With 7 tokens, author is tokens 2
				// and 3 joined, press is token 4, and the last two are ignored.
				String[] tokens = authorPress.split(" ");
				int length = tokens.length;
				for (int i2 = 0; i2 < length; i2++) {
					if (i2 == 0) {
						int istart = tokens[i2].indexOf("：");
						int iend = tokens[i2].length();
						librarySearch.storeNumber = tokens[i2].substring(
								istart + 1, iend);
					}
					if (i2 == 1) {
						int istart = tokens[i2].indexOf("：");
						int iend = tokens[i2].length();
						librarySearch.canBorrow = tokens[i2].substring(
								istart + 1, iend);
					}
					if (i2 == 2) {
						librarySearch.author = tokens[i2];
					}
					if (i2 > 2 && i2 < length - 3) {
						librarySearch.author = librarySearch.author
								+ tokens[i2];
					}
					if (i2 == length - 3) {
						librarySearch.press = tokens[i2];
					}
				}
				Map<String, Object> bookInfo = new HashMap<String, Object>();
				bookInfo.put("bookname", name);
				bookInfo.put("author", librarySearch.author);
				bookInfo.put("canborrow", librarySearch.canBorrow);
				bookInfo.put("storenumber", librarySearch.storeNumber);
				bookInfo.put("booknum", bookNumber);
				bookInfo.put("indexnum", number);
				bookList.add(bookInfo);
			}
			// BOOKINFO is set only when rows were found; STATE below is set in both cases.
			getHttpManager().putData("BOOKINFO", bookList);
			LibraryUtils.enabled = false;
		}
		getHttpManager().putData("STATE", status);
		
	}

}
