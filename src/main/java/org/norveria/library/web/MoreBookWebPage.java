/*
 * Fetches the next page of a title search and turns each hit into a map for display.
 * onPrepareRequest reads the query, the result count and the current page from SearchResult
 * statics and requests page currentPage + 1, in both the URL and the POST parameters. onDocument
 * refreshes resultCount, currentPage and pageCount from the reply and parses each hit into a map
 * appended to bookList. It then publishes the list under "BOOKINFO" and SearchDetailWebpage.status
 * under "STATE".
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
import org.norveria.library.CurrentBorrow;
import org.norveria.library.SearchResult;
import org.norveria.library.util.LibraryUtils;

public class MoreBookWebPage extends JsoupHttpRequestResponse {

    public static final String SEARCH_URL_PREFIX = "http://203.0.113.45:8080/opac/openlink.php?location=ALL&title=";
    private LibrarySearch search;
    /**
     * Created once per instance and only ever appended to, so one instance reused for several
     * pages accumulates the hits of all of them.
     */
    private List<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();

    @Override
    public void onPrepareRequest(AsyncWaeHttpRequest request) {
        // Example: currentPage 1 requests page=2. onDocument then overwrites currentPage from the
        // reply, so the following call asks for page 3.
        int nextPage = SearchResult.currentPage + 1;
        // Uri.encode percent-encodes the query for the URL, while the "title" POST parameter
        // carries it unencoded.
        request.setUrl(SEARCH_URL_PREFIX + Uri.encode(SearchResult.searchName)
                + "&doctype=ALL&lang_code=ALL&match_flag=forward&displaypg=20&showmode=list&orderby=DESC&sort=CATA_DATE&onlylendable=no&count="
                + SearchResult.resultCount + "&with_ebook=&page=" + nextPage);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
        request.getParams().put("location", "ALL");
        request.getParams().put("title", SearchResult.searchName);
        request.getParams().put("doctype", "ALL");
        request.getParams().put("lang_code", "ALL");
        request.getParams().put("match_flag", "forward");
        request.getParams().put("displaypg", "20");
        request.getParams().put("showmode", "list");
        request.getParams().put("orderby", "DESC");
        request.getParams().put("sort", "CATA_DATE");
        request.getParams().put("onlylendable", "");
        request.getParams().put("count", "" + SearchResult.resultCount);
        request.getParams().put("with_ebook", "");
        request.getParams().put("page", "" + nextPage);
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        search = new LibrarySearch();
        Elements select = document.select("");
        SearchDetailWebpage.status = "";
        if (select.size() != 0) {
            SearchDetailWebpage.status = "";
            // The total hit count is the first strong element inside the first paragraph
            // containing the result-count text; Integer.parseInt throws if that text is not a
            // plain number.
            SearchResult.resultCount = Integer.parseInt(document.select("p:contains(检索到)")
                    .first().select("strong ").first().text());
            // In the pager span, the first font element holds the current page and the second the
            // page count. Example: fonts "2" and "5" give currentPage 2 and pageCount 5; the loop
            // stops at the third.
            Elements pageFonts = document.select("span:contains(上一页)").first()
                    .select("font");

            int n = 0;
            for (Element element : pageFonts) {

                if (n == 0) {
                    SearchResult.currentPage = Integer.parseInt(element.text());
                }
                if (n == 1) {
                    SearchResult.pageCount = Integer.parseInt(element.text());
                }
                if (n == 2) {
                    break;
                }
                n++;
            }

            int i = 0;
            for (Element singleBookInfo : select) {
                i++;
                Log.e("", i + "");
                // One LibrarySearch object is reused for every hit and only author is cleared. Any
                // field a hit's tokens do not set keeps the previous hit's value.
                search.author = null;
                Element tag1 = singleBookInfo.select("").first();
                Element span = tag1.select("span").first();
                Element span1 = tag1.select("").first();

                String html1 = tag1.toString();
                int t1 = html1.indexOf("");
                int t2 = html1.indexOf("");
                // indexnum and booknum are cut out of the raw HTML by character position, so any
                // change in the page markup shifts them.
                String indexnum = html1.substring(t1 + 4, t2);

                Element tag2 = singleBookInfo.select("div").first();
                String html2 = tag2.toString();
                // The end index is the start plus 10, so booknum is always exactly 10 characters
                // long.
                String booknum = html2.substring(html2.indexOf("") + 1,
                        html2.indexOf("") + 10 + 1);

                search.bookType = span.text();

                search.bookName = span1.text();
                // Drops the first two characters, then one leading dot if present. Example:
                // "1.Name" gives "Name" and "12.Name" gives ".Name", then "Name". An empty
                // remainder makes substring(0, 1) throw.
                String name = search.bookName.substring(2);
                if (name.substring(0, 1).equals(".")) {
                    name = name.substring(1);
                }

                Element p = singleBookInfo.select("").first();

                String text = p.text();

                // Tokens are split on single spaces. Token 0 gives storeNumber, token 1 gives
                // canBorrow and token 2 starts author. Tokens from 3 up to length-4 are appended
                // to author with no separator, and token length-3 gives press. Example with 7
                // tokens: author = t2 + t3, press = t4, and t5 and t6 are ignored.
                String[] tokens = text.split(" ");
                int k = 0;
                for (String result : tokens) {
                    if (k == 0) {
                        int t3 = tokens[k].indexOf("");
                        search.storeNumber = tokens[k].substring(t3 + 1,
                                tokens[k].length());
                    }
                    if (k == 1) {
                        int t4 = tokens[k].indexOf("");
                        search.canBorrow = tokens[k].substring(t4 + 1,
                                tokens[k].length());
                    }
                    if (k == 2) {
                        search.author = tokens[k];
                    }
                    if (k > 2 && k < tokens.length - 3) {
                        search.author = search.author + tokens[k];
                    }
                    if (k == tokens.length - 3) {
                        search.press = tokens[k];
                    }

                    k++;
                }
                // The map holds only the name, author, availability, store number and the two
                // position-cut numbers; press is not included.
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("bookname", name);
                item.put("author", search.author);
                item.put("canborrow", search.canBorrow);
                item.put("storenumber", search.storeNumber);
                item.put("booknum", booknum);
                item.put("indexnum", indexnum);
                bookList.add(item);
            }
            // Publishes the whole accumulated list, including hits from earlier pages fetched by
            // this instance, then clears LibraryUtils.enabled.
            getHttpClient().putData("BOOKINFO", bookList);
            LibraryUtils.enabled = false;
        } else {
            // On the hit branch, status keeps the value set just above; "STATE" is written in both
            // branches.
            SearchDetailWebpage.status = "未搜索到结果";
        }
        getHttpClient().putData("STATE", SearchDetailWebpage.status);
    }
}
