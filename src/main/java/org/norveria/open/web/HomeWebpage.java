/*
 * Fetches the portal home page and turns four of its sections into lists of VideoInfo.
 * prepareRequest sets up a GBK-decoded GET. onDocument runs one parser per section; each picks a
 * "g-row" block by fixed position, keeps only entries whose cover link contains MOVIE_PATH_MARKER,
 * trims the list to an even length and stores it in the response under its TITLE_ key.
 * VideoDetailWebpage reuses extractImageUrl.
 */
package org.norveria.open.web;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.open.util.VideoInfo;

public class HomeWebpage extends JsoupHttpRequestResponse {
    private static final String homeUrl = "http://open.163.com/";
    public static final String TITLE_RECOMMEND = "title_recommend";
    public static final String TITLE_TED = "title_ted";
    public static final String TITLE_SPEECH = "title_speech";
    public static final String TITLE_APPRECIATION = "title_appreciation";

    /**
     * Substring that marks a link as a video page; SearchVideo filters on the same literal.
     */
    public static final String MOVIE_PATH_MARKER = "/movie/";

    @Override
    public void prepareRequest(AsyncWaeHttpRequest request) {
        setCharset("GBK");
        request.setUrl(homeUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        getResponse().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] responseHeaders, Document document) {
        // Each parser indexes the "g-row" list with get(n), so a page with fewer rows than that
        // index throws IndexOutOfBoundsException, and the sections after it are not stored.
        parseRecommend(document);
        parseTed(document);
        parseSpeech(document);
        parseAppreciation(document);
    }

    private void parseRecommend(Document document) {
        // g-row -> class
        Elements recommendLi = document.getElementsByClass("g-row").get(1).getElementsByClass("g-cell1");
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        for (Element li : recommendLi) {
            String url = li.getElementsByClass("u-cover").get(0).attr("href");
            if (!url.contains(MOVIE_PATH_MARKER)) {
                continue;
            }
            String title = li.getElementsByTag("img").get(0).attr("alt");
            String imageUrl = li.getElementsByTag("img").get(0).attr("src");
            imageUrl = extractImageUrl(imageUrl);
            VideoInfo v = new VideoInfo();
            v.setUrl(url);
            v.setTitle(title);
            v.setCoverUrl(imageUrl);
            videos.add(v);
            // Stops after 8 kept videos; entries skipped for lacking the marker do not count
            // toward the limit.
            if (videos.size() == 8) {
                // stop parse
                break;
            }
        }
        // Drops the last video when the count is odd, e.g. 7 kept links become 6; with the cap of
        // 8 this only happens when the page offers fewer usable entries.
        if (videos.size() % 2 != 0) {
            videos.remove(videos.size() - 1);
        }
        getResponse().putData(TITLE_RECOMMEND, videos);
    }

    private void parseTed(Document document) {
        // g-row -> attr
        Elements tedLi = document.getElementsByClass("g-row").get(3).getElementsByAttributeValue("target", "_blank");
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        for (Element li : tedLi) {
            String url = li.getElementsByClass("u-cover").get(0).attr("href");
            if (!url.contains(MOVIE_PATH_MARKER)) {
                continue;
            }
            String title = li.getElementsByTag("img").get(0).attr("alt");
            String imageUrl = li.getElementsByTag("img").get(0).attr("data-original");
            imageUrl = extractImageUrl(imageUrl);
            VideoInfo v = new VideoInfo();
            v.setUrl(url);
            v.setTitle(title);
            v.setCoverUrl(imageUrl);
            videos.add(v);
            if (videos.size() == 6) {
                // stop parse
                break;
            }
        }
        if (videos.size() % 2 != 0) {
            videos.remove(videos.size() - 1);
        }
        getResponse().putData(TITLE_TED, videos);
    }

    private void parseSpeech(Document document) {
        // Same scheme as parseTed on the eighth "g-row" (index 7), also capped at 6.
        Elements speechLi = document.getElementsByClass("g-row").get(7).getElementsByAttributeValue("target", "_blank");
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        for (Element li : speechLi) {
            String url = li.getElementsByClass("u-cover").get(0).attr("href");
            if (!url.contains(MOVIE_PATH_MARKER)) {
                continue;
            }
            String title = li.getElementsByTag("img").get(0).attr("alt");
            String imageUrl = li.getElementsByTag("img").get(0).attr("data-original");
            imageUrl = extractImageUrl(imageUrl);
            VideoInfo v = new VideoInfo();
            v.setUrl(url);
            v.setTitle(title);
            v.setCoverUrl(imageUrl);
            videos.add(v);
            if (videos.size() == 6) {
                // stop parse
                break;
            }
        }
        if (videos.size() % 2 != 0) {
            videos.remove(videos.size() - 1);
        }
        getResponse().putData(TITLE_SPEECH, videos);
    }

    private void parseAppreciation(Document document) {
        // Tenth "g-row" (index 9); this section has no cap, so every marked link is kept and only
        // the odd-count trim limits it, e.g. 11 become 10.
        Elements appreciationLi = document.getElementsByClass("g-row").get(9).getElementsByAttributeValue("target", "_blank");
        System.out.println(appreciationLi.size());
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        for (Element li : appreciationLi) {
            String url = li.getElementsByClass("u-cover").get(0).attr("href");
            if (!url.contains(MOVIE_PATH_MARKER)) {
                continue;
            }
            String title = li.getElementsByTag("img").get(0).attr("alt");
            String imageUrl = li.getElementsByTag("img").get(0).attr("data-original");
            imageUrl = extractImageUrl(imageUrl);
            VideoInfo v = new VideoInfo();
            v.setUrl(url);
            v.setTitle(title);
            v.setCoverUrl(imageUrl);
            videos.add(v);
        }
        if (videos.size() % 2 != 0) {
            videos.remove(videos.size() - 1);
        }
        getResponse().putData(TITLE_APPRECIATION, videos);
    }

    /**
     * Cuts the real image address out of a wrapped URL, starting right after "imgurl=" and ending
     * at the first ".png_" or ".jpg_" without its underscore. For example,
     * "x?imgurl=img/a.jpg_180x100.jpg" yields "img/a.jpg". ".png_" is checked first. With neither
     * marker, or with a null input whose exception is caught and printed, the result is "".
     */
    public static String extractImageUrl(String originalImageUrl) {
        String result = "";
        try {
            int start = originalImageUrl.indexOf("imgurl=");
            if (originalImageUrl.contains(".png_")) {
                int end = originalImageUrl.indexOf(".png_");
                // end + ".png_".length() - 1 equals end + 4, so the cut keeps ".png" and stops
                // before the underscore.
                result = originalImageUrl.substring(start + "imgurl=".length(), end + ".png_".length() - 1);
            } else if (originalImageUrl.contains(".jpg_")) {
                int end = originalImageUrl.indexOf(".jpg_");
                result = originalImageUrl.substring(start + "imgurl=".length(), end + ".jpg_".length() - 1);
            } else {
                result = "";
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
