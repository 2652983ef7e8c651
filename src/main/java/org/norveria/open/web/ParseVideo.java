/*
 * Resolves a video page address into a playable source URL and a subtitle link by querying a parse
 * service. prepareRequest sends the VideoInfo's url as the kw parameter, with a fixed browser
 * User-Agent and gb2312 decoding. onDocument reads the first "link" anchor as the source and picks
 * one subtitle anchor by language. It writes both into the VideoInfo passed to the constructor and
 * stores that same object under "video_info".
 */
package org.norveria.open.web;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.open.util.VideoInfo;

public class ParseVideo extends JsoupHttpRequestResponse {
    private static final String PARSE_URL = "http://www.flvcd.com/parse.php";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko";
    private static final String subtitleKeyChinese = "中文字幕";
    private static final String subtitleKeyEnglish = "英文字幕";
    private static final String subtitleKeyBilingual = "双语字幕";

    private VideoInfo videoInfo;

    public ParseVideo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void prepareRequest(AsyncWaeHttpRequest request) {
        setCharset("gb2312");
        request.setUrl(PARSE_URL);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        request.getParams().put("kw", videoInfo.getUrl());
        getResponse().addHeader("Accept-Encoding", "gzip");
        getResponse().addHeader("User-Agent", USER_AGENT);
    }

    @Override
    public void onDocument(int statusCode, Header[] responseHeaders, Document document) {
        // An element with class "link" must exist; otherwise get(0) throws before any field is
        // set.
        String url = document.getElementsByClass("link").get(0).attr("href");
        Elements subtitles = document.getElementsByTag("a");
        Map<String, String> map = new HashMap<String, String>();
        // Every anchor is checked, and a later match for the same key replaces the earlier href;
        // an anchor whose text has several keys counts only under the first one tested, in the
        // order Chinese, English, bilingual.
        for(Element link : subtitles) {
            if(link.text().contains(subtitleKeyChinese)) {
                map.put(subtitleKeyChinese, link.attr("href"));
            } else if(link.text().contains(subtitleKeyEnglish)) {
                map.put(subtitleKeyEnglish, link.attr("href"));
            } else if(link.text().contains(subtitleKeyBilingual)) {
                map.put(subtitleKeyBilingual, link.attr("href"));
            }
        }
        // prefer bilingual, then Chinese, then English subtitles
        String subtitle = "";
        // With no subtitle anchor at all, subtitleUrl becomes an empty string, not null.
        if(map.containsKey(subtitleKeyBilingual)) {
            subtitle = map.get(subtitleKeyBilingual);
        } else if(map.containsKey(subtitleKeyChinese)) {
            subtitle = map.get(subtitleKeyChinese);
        } else if(map.containsKey(subtitleKeyEnglish)) {
            subtitle = map.get(subtitleKeyEnglish);
        }
        videoInfo.setSourceUrl(url);
        videoInfo.setSubtitleUrl(subtitle);
        getResponse().putData("video_info", videoInfo);
    }
}
