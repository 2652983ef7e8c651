/*
 * Part of the replacement server (stand-in for the open-course site, its search call and the
 * video-parse site): the home and course pages (GBK), the search reply as a DWR script, the parse
 * page with the stream and subtitle links (gb2312) and the .srt subtitles, all from the data
 * section "open" (courses with category, school, lecturer, intro, cover, stream, subtitles and the
 * home-page section they stand in).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class OpenCourses implements ReplacementServer.Part {

    static final String SITE = "open.163.com";
    /** Subtitle codes of the data and the link texts the parse page shows for them. */
    static final String[][] SUBTITLES = {{"zh", "中文字幕"}, {"en", "英文字幕"}, {"bi", "双语字幕"}};

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.site(SITE, this::site);
        server.site("c.open.163.com", this::search);
        server.site("www.flvcd.com", this::parse);
    }

    List<JSONObject> courses() {
        List<JSONObject> courses = new ArrayList<>();
        for (Object course : server.data().getJSONObject("open").getJSONArray("courses"))
            courses.add((JSONObject) course);
        return courses;
    }

    static String page(JSONObject course) {
        return "http://" + SITE + "/movie/" + course.getString("id") + ".html";
    }

    /** The cover as the site wraps it in its thumbnail service. */
    static String thumb(JSONObject course) {
        return "http://" + SITE + "/thumb?imgurl=" + course.getString("cover") + "_200x112";
    }

    void site(Call call) throws Exception {
        if (call.path.equals("/")) {
            home(call);
            return;
        }
        for (JSONObject course : courses()) {
            String id = course.getString("id");
            if (call.path.equals("/movie/" + id + ".html")) {
                send(call, "GBK", "<div class=\"u-ptl-c\"><div class=\"f-c6\"><img src=\"" + thumb(course) + "\">"
                        + "<h2 class=\"f-c3\">" + course.getString("title") + "</h2>"
                        + "<p>学校：" + course.getString("school") + "</p><p>讲师：" + course.getString("lecturer")
                        + "</p><p>类型：" + course.getString("category") + "</p><p>课程简介：" + course.getString("intro")
                        + "</p></div></div>");
                return;
            }
            for (String[] subtitle : SUBTITLES) {
                JSONObject subtitles = course.getJSONObject("subtitles");
                if (call.path.equals("/subtitle/" + id + "_" + subtitle[0] + ".srt") && subtitles != null
                        && subtitles.containsKey(subtitle[0])) {
                    call.send(200, "text/plain; charset=UTF-8", subtitles.getString(subtitle[0]).getBytes("UTF-8"));
                    return;
                }
            }
        }
        call.send(404, "text/plain", new byte[0]);
    }

    /** Ten g-row blocks: the sections the app reads stand at rows 1, 3, 7 and 9. */
    void home(Call call) throws Exception {
        StringBuilder recommend = new StringBuilder();
        for (JSONObject course : section("recommend"))
            recommend.append("<div class=\"g-cell1\"><a class=\"u-cover\" href=\"").append(page(course))
                    .append("\"><img src=\"").append(thumb(course)).append("\" alt=\"").append(course.getString("title"))
                    .append("\"></a></div>");
        String[] rows = {"<h1>公开课</h1>", recommend.toString(), "<h2>TED</h2>", links("ted"), "<h2>国际名校</h2>",
                "<h2>国内大学</h2>", "<h2>演讲</h2>", links("speech"), "<h2>欣赏</h2>", links("appreciation")};
        StringBuilder html = new StringBuilder();
        for (String row : rows)
            html.append("<div class=\"g-row\">").append(row).append("</div>");
        send(call, "GBK", html.toString());
    }

    List<JSONObject> section(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject course : courses())
            if (name.equals(course.getString("home")))
                found.add(course);
        return found;
    }

    String links(String section) {
        StringBuilder html = new StringBuilder();
        for (JSONObject course : section(section))
            html.append("<a class=\"u-cover\" target=\"_blank\" href=\"").append(page(course))
                    .append("\"><img data-original=\"").append(thumb(course)).append("\" alt=\"")
                    .append(course.getString("title")).append("\"></a>");
        return html.toString();
    }

    /** OpenSearchBean.searchVideo(keyword, page from 1, page size): the matching courses of that page. */
    void search(Call call) throws Exception {
        String keyword = call.param("c0-param0").replaceFirst("^string:", "");
        int page = Integer.parseInt(call.param("c0-param1").replaceFirst("^number:", ""));
        int size = Integer.parseInt(call.param("c0-param2").replaceFirst("^number:", ""));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject course : courses())
            for (String field : new String[]{"title", "category", "school", "lecturer", "intro"})
                if (course.getString(field).contains(keyword)) {
                    found.add(course);
                    break;
                }
        int from = Math.max(page - 1, 0) * size, to = Math.min(from + size, found.size());
        StringBuilder reply = new StringBuilder("//#DWR-INSERT\n//#DWR-REPLY\nvar s0={};var s1=[];");
        for (int i = from; i < to; i++)
            reply.append("var s").append(i - from + 2).append("={};");
        reply.append("s0.datalist=s1;s0.pageIndex=").append(page).append(";s0.pageSize=").append(size)
                .append(";s0.totleCount=").append(found.size())
                .append(";s0.totlePageCount=").append((found.size() + size - 1) / size).append(";\n");
        for (int i = from; i < to; i++) {
            JSONObject course = found.get(i);
            String s = "s" + (i - from + 2);
            // the search marks the keyword in the title
            String title = keyword.isEmpty() ? course.getString("title")
                    : course.getString("title").replace(keyword, "{##" + keyword + "##}");
            reply.append("s1[").append(i - from).append("]=").append(s).append(";")
                    .append(s).append(".description=").append(js(course.getString("intro"))).append(";")
                    .append(s).append(".picUrl=").append(js(course.getString("cover"))).append(";")
                    .append(s).append(".title=").append(js(title)).append(";")
                    .append(s).append(".url=").append(js(page(course))).append(";\n");
        }
        reply.append("dwr.engine._remoteHandleCallback('").append(call.param("batchId")).append("','")
                .append(call.param("c0-id")).append("',s0);\n");
        call.send(200, "text/javascript; charset=UTF-8", reply.toString().getBytes("UTF-8"));
    }

    /** A JavaScript string literal with non-ASCII characters as \\uXXXX escapes. */
    static String js(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray())
            out.append(c > 127 ? String.format("\\u%04X", (int) c) : c == '"' || c == '\\' ? "\\" + c : String.valueOf(c));
        return out.append('"').toString();
    }

    /** parse.php?kw=<course page>: the stream link (class "link") and one link per subtitle. */
    void parse(Call call) throws Exception {
        String kw = call.param("kw");
        for (JSONObject course : courses())
            if (page(course).equals(kw)) {
                StringBuilder html = new StringBuilder("<p>").append(course.getString("title"))
                        .append("</p><p>下载地址：<a class=\"link\" href=\"").append(course.getString("stream"))
                        .append("\">").append(course.getString("stream")).append("</a></p>");
                JSONObject subtitles = course.getJSONObject("subtitles");
                for (String[] subtitle : SUBTITLES)
                    if (subtitles != null && subtitles.containsKey(subtitle[0]))
                        html.append("<p><a href=\"http://").append(SITE).append("/subtitle/").append(course.getString("id"))
                                .append("_").append(subtitle[0]).append(".srt\">").append(subtitle[1]).append("</a></p>");
                send(call, "gb2312", html.toString());
                return;
            }
        send(call, "gb2312", "<p>没有找到 " + kw + " 的视频</p>");
    }

    static void send(Call call, String charset, String body) throws Exception {
        String html = "<html><head><meta charset=\"" + charset + "\"></head><body>" + body + "</body></html>";
        call.send(200, "text/html; charset=" + charset, html.getBytes(Charset.forName(charset)));
    }
}
