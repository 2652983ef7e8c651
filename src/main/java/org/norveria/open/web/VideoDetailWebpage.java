/*
 * Fills in course-level details for one video from that video's own page. prepareRequest fetches
 * the VideoInfo's url as GBK with a Referer header. onDocument reads the course name, the
 * thumbnail (unwrapped by HomeWebpage.extractImageUrl) and the labelled paragraphs. It writes them
 * into the VideoInfo given to the constructor and stores that same object under "video_info".
 */
package org.norveria.open.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.open.util.VideoInfo;

public class VideoDetailWebpage extends JsoupHttpRequestResponse {
    private static final String BASE_URL = "http://open.163.com/";

    private VideoInfo videoInfo;

    public VideoDetailWebpage(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void prepareRequest(AsyncWaeHttpRequest request) {
        setCharset("GBK");
        request.setUrl(videoInfo.getUrl());
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        getResponse().addHeader("Referer", BASE_URL);
        getResponse().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void onDocument(int statusCode, Header[] responseHeaders, Document document) {
        // Takes the first ".f-c6" match within ".u-ptl-c"; if there is none, get(0) throws before
        // any field is updated.
        Element courseInfo= document.select(".u-ptl-c").select(".f-c6").get(0);
        String courseName = courseInfo.getElementsByClass("f-c3").get(0).text();
        String thumbnailUrl = courseInfo.getElementsByTag("img").get(0).attr("src");
        thumbnailUrl = HomeWebpage.extractImageUrl(thumbnailUrl);
        videoInfo.setCourseName(courseName);
        videoInfo.setThumbnailUrl(thumbnailUrl);
        Elements descriptionLi = courseInfo.getElementsByTag("p");
        // Paragraphs are matched by label and stored whole; a repeated label overwrites the
        // earlier value, and any description from search is replaced when the page has one.
        for(Element e : descriptionLi) {
            if(e.text().contains("学校：")) {
                videoInfo.setSchool(e.text());
            } else if(e.text().contains("讲师：")) {
                videoInfo.setTeacher(e.text());
            } else if(e.text().contains("类型：")) {
                videoInfo.setCategory(e.text());
            } else if(e.text().contains("课程简介：")) {
                videoInfo.setDescription(e.text());
            }
        }
        getResponse().putData("video_info", videoInfo);
    }
}
