/*
 * Feeds hand-written HTML and script replies to the open-course page parsers and checks what they
 * leave on a shared HTTP client. read attaches the client to a parser and hands it a Jsoup
 * document as a 200 reply. Each parser then stores its results as client attributes or in the
 * objects it was built with. The tests cover cutting image addresses, splitting the home page into
 * sections, appending search results to a VideoList, and picking a video's source and subtitle
 * links.
 */
package org.norveria.open.web;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.open.util.VideoInfo;
import org.norveria.open.util.VideoList;
import org.robolectric.RobolectricTestRunner;

/** How the open-course pages are cut: the home sections, the search reply, the parse page. */
@RunWith(RobolectricTestRunner.class)
public class OpenPagesTest {

    private final AsyncWaeHttpClient client = new AsyncWaeHttpClient();

    /**
     * The client must be set before onDocument because every result is read back from it
     * afterwards.
     */
    private void read(JsoupHttpRequestResponse page, String html) {
        page.setClient(client);
        page.onDocument(200, null, Jsoup.parse(html));
    }

    @Test
    public void imageAddressesAreCutAfterTheirExtensionPngFirst() {
        assertEquals("http://h/a.jpg", HomeWebpage.extractImageUrl("http://t/?imgurl=http://h/a.jpg_200x100"));
        // The png cut wins even when a later .jpg appears, so b.png_1.jpg_2 gives b.png; an
        // address with no imgurl part gives an empty string.
        assertEquals("http://h/b.png", HomeWebpage.extractImageUrl("http://t/?imgurl=http://h/b.png_1.jpg_2"));
        assertEquals("", HomeWebpage.extractImageUrl("http://h/c.gif"));
    }

    /**
     * Builds count cover links whose href ends in path plus the index and whose image address sits
     * in data-original; for example, links(2, "/movie/") gives targets ending /movie/0 and
     * /movie/1.
     */
    private static String links(int count, String path) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < count; i++)
            html.append("<a class=u-cover target=_blank href=http://s").append(path).append(i)
                    .append("><img alt=T").append(i).append(" data-original=x?imgurl=http://h/").append(i).append(".jpg_1></a>");
        return html.toString();
    }

    @Test
    public void homeSectionsAreCappedTrimmedToEvenAndKeepCourseLinksOnly() {
        StringBuilder cells = new StringBuilder("<div class=g-cell1><a class=u-cover href=http://s/special/1><img alt=S></a></div>");
        for (int i = 0; i < 9; i++)
            cells.append("<div class=g-cell1><a class=u-cover href=http://s/movie/").append(i)
                    .append("><img alt=R").append(i).append(" src=x?imgurl=http://h/").append(i).append(".png_1></a></div>");
        // Ten g-row blocks with empty rows between; the asserts read the rows at positions 1, 3, 7
        // and 9 as the recommend, TED, speech and appreciation sections.
        String[] rows = {"", cells.toString(), "", links(3, "/movie/"), "", "", "", links(1, "/movie/") + links(2, "/special/"), "",
                links(11, "/movie/")};
        StringBuilder html = new StringBuilder();
        for (String row : rows)
            html.append("<div class=g-row>").append(row).append("</div>");
        read(new HomeWebpage(), html.toString());

        List<VideoInfo> recommend = (List<VideoInfo>) client.getAttribute(HomeWebpage.TITLE_RECOMMEND);
        // The recommend row holds one special cell and nine movie cells; the special link is
        // dropped and nine is trimmed to the even count eight, with the cover taken from the img
        // src.
        assertEquals(8, recommend.size());
        assertEquals("R0", recommend.get(0).getTitle());
        assertEquals("http://h/0.png", recommend.get(0).getCoverUrl());
        assertEquals("http://s/movie/0", recommend.get(0).getUrl());
        // Three links trim to two. In the speech row the two special links are dropped and the
        // single course link trims to zero. Eleven links come out as ten.
        assertEquals(2, ((List<?>) client.getAttribute(HomeWebpage.TITLE_TED)).size());
        assertEquals(0, ((List<?>) client.getAttribute(HomeWebpage.TITLE_SPEECH)).size());
        assertEquals(10, ((List<?>) client.getAttribute(HomeWebpage.TITLE_APPRECIATION)).size());
    }

    @Test
    public void searchRepliesAreAppendedToTheListWithTheirPages() {
        VideoList list = new VideoList();
        list.addVideo(new VideoInfo());
        // The list already holds one video, so the reply's results must be appended after it
        // rather than replace it.
        read(new SearchVideo(list, "心理", 2), "//#DWR-REPLY\nvar s0={};var s1=[];var s2={};var s3={};"
                + "s0.pageIndex=2;s0.pageSize=20;s0.totleCount=22;s0.totlePageCount=2;\n"
                + "s1[0]=s2;s2.description=\"\\u8BA4\\u8BC6\";s2.picUrl=\"http://h/p.jpg\";s2.title=\"{##\\u5FC3\\u7406##}\\u5B66\";s2.url=\"http://s/movie/a.html\";\n"
                + "s1[1]=s3;s3.description=\"x\";s3.picUrl=\"http://h/q.jpg\";s3.title=\"T\";s3.url=\"http://s/special/b.html\";\n"
                + "dwr.engine._remoteHandleCallback('123456','0',s0);");
        assertEquals(SearchVideo.STATUS_SUCCESS, client.getAttribute(SearchVideo.STATUS_KEY));
        assertEquals(list, client.getAttribute(SearchVideo.VIDEO_LIST_KEY));
        // Only one of the two results is added, because the entry whose address is under /special/
        // is left out.
        assertEquals(2, list.getVideos().size());
        VideoInfo found = list.getVideos().get(1);
        // The {## ##} highlight marks are stripped from the title and its escapes decoded before
        // it is stored.
        assertEquals("心理学", found.getTitle());
        assertEquals("认识", found.getDescription());
        assertEquals("http://h/p.jpg", found.getCoverUrl());
        // The page fields come from the reply's pageIndex, totlePageCount and totleCount
        // assignments.
        assertEquals(2, list.getPageIndex());
        assertEquals(2, list.getTotalPageCount());
        assertEquals(22, list.getTotalCount());

        // A reply whose total count is zero is reported as a failure.
        read(new SearchVideo(new VideoList(), "量子", 1), "var s0={};s0.pageIndex=1;s0.pageSize=20;s0.totleCount=0;s0.totlePageCount=0;");
        assertEquals(SearchVideo.STATUS_FAIL, client.getAttribute(SearchVideo.STATUS_KEY));
        // The status is cleared so that the next failure has to be written afresh, not left over
        // from this read.
        client.putData(SearchVideo.STATUS_KEY, null);
        // A page with no reply script at all also fails.
        read(new SearchVideo(new VideoList(), "量子", 1), "<p>error</p>");
        assertEquals(SearchVideo.STATUS_FAIL, client.getAttribute(SearchVideo.STATUS_KEY));
    }

    private String subtitleOf(String links) {
        VideoInfo info = new VideoInfo();
        read(new ParseVideo(info), "<a class=link href=http://m/v.mp4>v</a>" + links);
        assertEquals("http://m/v.mp4", info.getSourceUrl());
        return info.getSubtitleUrl();
    }

    @Test
    public void subtitlesAreChosenBilingualThenChineseThenEnglish() {
        String en = "<a href=en.srt>英文字幕</a>", zh = "<a href=zh.srt>中文字幕</a>", bi = "<a href=bi.srt>双语字幕</a>";
        // The bilingual link wins wherever it sits among the three; Chinese beats English, and a
        // page with no subtitle link gives an empty string.
        assertEquals("bi.srt", subtitleOf(en + bi + zh));
        assertEquals("zh.srt", subtitleOf(en + zh));
        assertEquals("en.srt", subtitleOf(en));
        assertEquals("", subtitleOf("<a href=x>下载</a>"));
    }
}
