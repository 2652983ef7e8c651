/*
 * Runs a keyword search through a DWR plain-call endpoint and parses the JavaScript-style reply
 * into a VideoList. prepareRequest posts the call fields, with the keyword and page number as
 * typed arguments. onDocument reads the totals and paging from the s0 assignments, then walks the
 * text record by record, keeping videos whose url contains "/movie/". Results are appended to the
 * VideoList given to the constructor. The outcome goes under STATUS_KEY, and the list goes under
 * VIDEO_LIST_KEY only on success.
 */
package org.norveria.open.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.open.util.OpenUtils;
import org.norveria.open.util.VideoInfo;
import org.norveria.open.util.VideoList;

public class SearchVideo extends JsoupHttpRequestResponse {
    private static final String SEARCH_URL = "http://c.open.163.com/dwr/call/plaincall/OpenSearchBean.searchVideo.dwr";
    public static final String VIDEO_LIST_KEY = "video_list";

    public static final String STATUS_KEY = "status";
    public static final String STATUS_SUCCESS = "status_success";
    public static final String STATUS_FAIL = "status_fail";


    private VideoList videoList;
    private String keyword;
    private int pageNumber;

    /**
     * videoList belongs to the caller and is mutated in onDocument; pageNumber is sent unchanged
     * as the page argument.
     */
    public SearchVideo(VideoList videoList, String keyword, int pageNumber) {
        this.videoList = videoList;
        this.keyword = keyword;
        this.pageNumber = pageNumber;
    }
    @Override
    public void prepareRequest(AsyncWaeHttpRequest request) {
        request.setUrl(SEARCH_URL);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
        request.getParams().put("callCount", "1");
        request.getParams().put("scriptSessionId", "${scriptSessionId}190");
        request.getParams().put("httpSessionId", "YOUR_HTTP_SESSION_ID");
        request.getParams().put("c0-scriptName", "OpenSearchBean");
        request.getParams().put("c0-methodName", "searchVideo");
        request.getParams().put("c0-id", "0");
        // Each argument carries a type prefix as the plain-call format requires; the third
        // argument is fixed at 20.
        request.getParams().put("c0-param0", "string:" + keyword);
        request.getParams().put("c0-param1", "number:" + pageNumber);
        request.getParams().put("c0-param2", "number:20");
        request.getParams().put("batchId", "123456");
    }

    @Override
    public void onDocument(int statusCode, Header[] responseHeaders, Document document) {
        // parse result page
        String html = document.text();
        // The reply is handled as flat text; if the total-count assignment is missing, the search
        // is reported as failed.
        if(html.contains("s0.totleCount")) {
            int startTotalCount = html.indexOf("s0.totleCount");
            int endTotalCount = html.indexOf("s0.totlePageCount");
            // Skips the "=" after the name and drops the ";" before the next name, e.g.
            // "s0.totleCount=35;s0.totlePageCount=2;" yields "35"; a non-numeric value leaves
            // totalCount at 0, which is reported as failure.
            String strTotalCount = html.substring(startTotalCount + "s0.totleCount".length() + 1, endTotalCount - 1);
            int totalCount = 0;
            try {
                totalCount = Integer.parseInt(strTotalCount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(totalCount == 0) {
                // no results
                getResponse().putData(STATUS_KEY, STATUS_FAIL);
            } else {
                int startPageNumber = html.indexOf("s0.pageIndex");
                int startPageSize = html.indexOf("s0.pageSize");
                String strPageIndex = html.substring(startPageNumber + "s0.pageIndex".length() + 1, startPageSize - 1);
                int pageIndex = 0;
                try {
                    pageIndex = Integer.parseInt(strPageIndex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int startTotalPageCount = html.indexOf("s0.totlePageCount");
                int startDescription = html.indexOf("s1[0]=s2");
                // Two characters are dropped before "s1[0]=s2", so the page count must be followed
                // by a two-character separator; a parse failure silently leaves 0.
                String strPageCount = html.substring(startTotalPageCount + "s0.totlePageCount".length() + 1, startDescription - 2);
                int pageCount = 0;
                try {
                    pageCount = Integer.parseInt(strPageCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                videoList.setTotalCount(totalCount);
                videoList.setPageIndex(pageIndex);
                videoList.setTotalPageCount(pageCount);
                // parse description, url, picUrl, etc
                html = html.substring(html.indexOf("description"));
                // The "{##" and "##}" wrappers are removed and escapes decoded before any field is
                // cut, so the extracted strings hold real characters.
                html = html.replace("{##", "");
                html = html.replace("##}", "");
                html = OpenUtils.decodeUnicodeEscapes(html);
                // Each pass reads description, picUrl, title and url in that order, each found
                // after the previous one. html is left starting at the record's url, so the next
                // search for "description" finds the next record, and the loop ends when none
                // remain.
                while(html.contains("description")) {
                    String factor = html.substring(html.indexOf("description"));
                    int des_end = factor.indexOf("\";");
                    // A value starts two characters after its name, past the = and opening quote,
                    // and ends at the next quote-semicolon, so description="abc"; yields abc.
                    String description = factor.substring("description".length() + 2, des_end);
                    html = factor.substring(factor.indexOf("picUrl"));
                    int picUrl_end = html.indexOf("\";");
                    String picUrl = html.substring("picUrl".length() + 2, picUrl_end);
                    factor = html.substring(html.indexOf("title"));
                    int title_end = factor.indexOf("\";");
                    String title = factor.substring("title".length() + 2, title_end);
                    html = factor.substring(factor.indexOf("url"));
                    int url_end = html.indexOf("\";");
                    String url = html.substring("url".length() + 2, url_end);
                    // Records whose url lacks "/movie/" are still consumed by the loop; they are
                    // just not added.
                    if (url.contains("/movie/")) {
                        VideoInfo v = new VideoInfo();
                        v.setDescription(description);
                        v.setCoverUrl(picUrl);
                        v.setTitle(title);
                        v.setUrl(url);
                        videoList.addVideo(v);
                    }
                }
                getResponse().putData(STATUS_KEY, STATUS_SUCCESS);
                getResponse().putData(VIDEO_LIST_KEY, videoList);
            }
        } else {
            getResponse().putData(STATUS_KEY, STATUS_FAIL);
        }
    }
}
