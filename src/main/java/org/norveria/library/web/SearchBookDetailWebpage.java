/*
 * Loads one catalogue record, identified by the static marcNo, and flattens it into a list of maps
 * published under "BookDetailInfo". onPrepareRequest posts marcNo and starts a fresh details list,
 * so onDocument depends on a prior prepare on the same instance. onDocument walks the booklist
 * blocks inside #item_detail, adding one or two maps per recognised field and setting
 * BookDetailMoreWebpage.isbn from the ISBN or ISSN line. It then removes #accordion and reads
 * holding rows from the first remaining table.
 */
package org.norveria.library.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

public class SearchBookDetailWebpage extends JsoupHttpRequestResponse {

    public static final String ITEM_URL_PREFIX = "http://203.0.113.45:8080/opac/item.php?marc_no=";
    /**
     * Static and read when the request is prepared, so it must be set before the request is
     * queued.
     */
    public static String marcNo = null;
    private List<Map<String, Object>> details;
    private String titleAndAuthor,edition,isbn,subjectTerms,classificationNumber ;

    @Override
    public void onPrepareRequest(AsyncWaeHttpRequest request) {
        request.setUrl(ITEM_URL_PREFIX + marcNo);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
        request.getParams().put("marc_no", marcNo);
        // A new list for each request, so the details of successive records do not pile up.
        details = new ArrayList<Map<String,Object>>();
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        // Clearing BookDetailMoreWebpage.isbn means a record without an ISBN or ISSN line leaves
        // it null instead of holding the previous book's value.
        titleAndAuthor=null;
        edition=null;
        isbn=null;
        subjectTerms=null;
        classificationNumber=null;
        BookDetailMoreWebpage.isbn=null;
        Element tag = document.getElementById("item_detail");
        Elements elementsByClass = tag.getElementsByClass("booklist");
        // The block's whole text chooses the branch, but the value always comes from its first dd.
        // Because the branches are chained with else-if, each block yields at most one field.
        for (Element element : elementsByClass) {
            Element select = element.getElementsByTag("dd").first();
            String text = element.text();
            if (text.contains("")) {
                titleAndAuthor = select.text();
                // Splits at the first slash. Example: "Data Structures / Smith" gives "Data
                // Structures " and " Smith". With no slash, the whole text goes into the first
                // map.
                int slash = titleAndAuthor.indexOf("/");
                Map<String, Object> item = new HashMap<String,Object>();
                item.put("title", "");
                item.put("info", slash < 0 ? titleAndAuthor : titleAndAuthor.substring(0, slash));
                details.add(item);
                item = new HashMap<String,Object>();
                item.put("title", "");
                item.put("info", slash < 0 ? "" : titleAndAuthor.substring(slash + 1, titleAndAuthor.length()));
                details.add(item);
            } else if (text.contains("")) {
                edition = select.text();
                Map<String, Object> item = new HashMap<String,Object>();
                item.put("title", "");
                item.put("info", edition);
                details.add(item);
            } else if (text.contains("")) {
                isbn = select.text();
                // Example: "978-7-111-12345-6 /CNY45.00" gives the first part "978-7-111-12345-6",
                // cut at the space, and the second "CNY45.00", and sets the static isbn to
                // "9787111123456". Without a slash this line adds nothing.
                if (isbn.contains("/")) {
                    String first = isbn.substring(0, isbn.indexOf("/"));
                    if(first.contains(" ")){
                        first = first.substring(0,first.indexOf(" "));
                    }
                    Map<String, Object> item = new HashMap<String,Object>();
                    item.put("title", "");
                    item.put("info", first);
                    details.add(item);
                    item = new HashMap<String,Object>();
                    item.put("title", "");
                    item.put("info", isbn.substring(isbn.indexOf("/") + 1, isbn.length()));
                    details.add(item);
                    BookDetailMoreWebpage.isbn=first.replace("-", "");
                }
            } else if (text.contains("")) {
                isbn = select.text();
                // Splits at the first space. Example: "1234-5678 CNY20" gives "1234-5678" and
                // "CNY20" and sets the static isbn to "12345678".
                if (isbn.contains(" ")) {
                    Map<String, Object> item = new HashMap<String,Object>();
                    item.put("title", "ISSN");
                    item.put("info", isbn.substring(0, isbn.indexOf(" ")));
                    details.add(item);
                    item = new HashMap<String,Object>();
                    item.put("title", "");
                    item.put("info", isbn.substring(isbn.indexOf(" ") + 1, isbn.length()));
                    details.add(item);
                    BookDetailMoreWebpage.isbn=isbn.substring(0,isbn.indexOf(" ")).replace("-", "");
                }
            } else if (text.contains("")) {
                Map<String, Object> item = new HashMap<String,Object>();
                subjectTerms = select.text();
                item.put("title", "");
                item.put("info", subjectTerms);
                details.add(item);
            } else if (text.contains("中图法分类号")) {
                Map<String, Object> item = new HashMap<String,Object>();
                classificationNumber = select.text();
                item.put("title", "");
                item.put("info", classificationNumber);
                details.add(item);
            }
        }
        Element accordion = document.getElementById("accordion");
        // Removed before the table lookup below, so the first table found lies outside the
        // accordion.
        accordion.remove();
        // Declared outside the row loop, so a row with fewer cells keeps the previous row's values
        // for the cells it lacks.
        String indexnum = null,barcode=null, bookinfo=null, bookstate = "";
        int i = 0;
        for(Element element : document.select("table").first().select("")){
            // Row 0 is the header and is skipped.
            if(i!=0){
                int j = 0;
                for(Element ele: element.select("")){
                    // Cell positions: 0 is the index number, 1 the barcode, 3 the location and 4
                    // the state; cell 2 is not read.
                    switch (j) {
                    case 0:
                        indexnum = ele.text();
                        break;
                    case 1:
                        barcode = ele.text();
                        break;
                    case 3:
                        bookinfo = ele.text();
                        if (bookinfo == null || bookinfo.length()==0) {
                            // An empty location cell is replaced with a fixed location name.
                            bookinfo = "中心过刊室一";
                        }
                        break;
                    case 4:
                        bookstate = ele.text();
                        break;
                    }
                    j++;
                    
                }
                if(bookstate.contains("")){
                    // substring(0, 2) keeps the first two characters and the next step's
                    // substring(2) drops them; each throws if the state text is shorter than two
                    // characters.
                    bookstate = bookstate.substring(0, 2);
                }
                if(bookstate.contains("")){
                    bookstate = bookstate.substring(2);
                }
                if(bookstate.contains("")){
                    bookstate = "";
                }
                Map<String, Object> item = new HashMap<String,Object>();
                item.put("title", "");
                item.put("indexnum", indexnum);
                item.put("barcode", barcode);
                item.put("info", bookinfo);
                item.put("bookstate", bookstate);
                details.add(item);
            }
            i++;
        }
        // Publishes the field maps followed by one map per holding row.
        getHttpClient().putData("BookDetailInfo",details);
    }

}
