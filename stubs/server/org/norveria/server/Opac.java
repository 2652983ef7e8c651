/*
 * Part of the replacement server (stand-in for the library OPAC at 203.0.113.45:8080): reader
 * login with a session cookie, the reader's current loans (renewing for real) and borrowing
 * history, catalogue search 20 a page, a book's page with its copies and its summary, the most
 * searched words and the most borrowed books. Data section "library": "readers" by reader number
 * (password, name, card dates, loan limit), "books" by MARC number, "copies" by barcode, "loans"
 * and "history" (reader, barcode, dates), "searches" (word: times searched) and the "renewal" rule
 * (days a renewal gives, how many days before the due date it opens, how often a loan renews).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Opac implements ReplacementServer.Part {

    public static final String HOST = "203.0.113.45:8080";
    static final String COOKIE = "PHPSESSID";
    static final int PAGE_SIZE = 20;

    /** Session cookie: reader number. */
    private final Map<String, String> sessions = new HashMap<>();
    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.site(HOST, this::handle);
    }

    JSONObject data() {
        return server.data().getJSONObject("library");
    }

    public void handle(Call call) throws Exception {
        String reader = sessions.get(call.cookie(COOKIE));
        switch (call.path) {
            case "/reader/redr_verify.php": login(call); return;
            case "/opac/openlink.php": search(call); return;
            case "/opac/item.php": item(call); return;
            case "/opac/ajax_douban.php": summary(call); return;
            case "/opac/top100.php": hotWords(call); return;
            case "/top/top_book.php": topBooks(call); return;
        }
        if (reader == null)
            loginPage(call, "请先登录");
        else if (call.path.equals("/reader/book_lst.php"))
            loans(call, reader);
        else if (call.path.equals("/reader/book_hist.php"))
            history(call, reader);
        else if (call.path.equals("/reader/ajax_renew.php"))
            renew(call, reader);
        else
            call.send(404, "text/plain", new byte[0]);
    }

    /** Checks the reader number and password, then the card's validity; the reader's page on success. */
    void login(Call call) throws Exception {
        String number = call.param("number");
        JSONObject reader = number == null ? null : data().getJSONObject("readers").getJSONObject(number);
        if (reader == null || !reader.getString("password").equals(call.param("passwd"))) {
            loginPage(call, "对不起，密码错误，请查实！");
            return;
        }
        if (reader.getString("expires").compareTo(LocalDate.now().toString()) < 0) {
            loginPage(call, "读者证件号已经超过有效试用期");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, number);
        call.setCookie(COOKIE, token);
        int borrowed = rows("loans", number).size() + rows("history", number).size();
        String[][] cells = {{"姓名：", reader.getString("name")}, {"证件号：", number}, {"条码号：", number},
                {"失效日期：", reader.getString("expires")}, {"办证日期：", reader.getString("issued")},
                {"生效日期：", reader.getString("issued")}, {"最大可借图书：", reader.getString("limit")},
                {"最大可预约图书：", "5"}, {"最大可委托图书：", "5"}, {"读者类型：", reader.getString("type")},
                {"借阅等级：", "普通"}, {"累计借书：", String.valueOf(borrowed)}};
        StringBuilder table = new StringBuilder("<table>");
        for (int i = 0; i < cells.length; i++)
            table.append(i % 3 == 0 ? "<tr>" : "").append("<td><span class=\"bluetext\">").append(cells[i][0])
                    .append("</span>").append(cells[i][1]).append("</td>").append(i % 3 == 2 ? "</tr>" : "");
        call.html(page(table + "</table>"));
    }

    void loginPage(Call call, String message) throws Exception {
        call.html(page("<table><tr><td><font color=\"red\">" + message + "</font></td></tr></table>"
                + "<form action=\"redr_verify.php\" method=\"post\">读者证号<input name=\"number\">"
                + "密码<input name=\"passwd\" type=\"password\"><input type=\"hidden\" name=\"select\" value=\"cert_no\">"
                + "<input type=\"submit\" value=\"登录\"></form>"));
    }

    /** The reader's loans: barcode, title /author, borrowed, due, times renewed, place, attachment, renew button. */
    void loans(Call call, String reader) throws Exception {
        List<JSONObject> loans = rows("loans", reader);
        StringBuilder rows = new StringBuilder("<table><tr><td>条码号</td><td>题名/责任者</td><td>借阅日期</td>"
                + "<td>应还日期</td><td>续借量</td><td>馆藏地</td><td>附件</td><td>续借</td></tr>");
        for (JSONObject loan : loans) {
            JSONObject copy = copy(loan), book = book(copy);
            String barcode = loan.getString("barcode");
            rows.append("<tr><td>").append(barcode).append("</td><td>").append(link(copy)).append(" /")
                    .append(book.getString("author")).append("</td><td>").append(loan.getString("borrowed"))
                    .append("</td><td><font color=\"").append(overdue(loan) ? "red" : "black").append("\">")
                    .append(loan.getString("due")).append("</font></td><td>").append(loan.getIntValue("renewed"))
                    .append("</td><td>").append(copy.getString("place")).append("</td><td>无</td><td><div>")
                    .append("<input type=\"button\" value=\"续借\" onclick=\"getInLib('").append(barcode).append("','")
                    .append(loan.getString("check")).append("','renew');\"></div></td></tr>");
        }
        call.html(page("<p>当前借阅(<b class=\"blue\">" + loans.size() + "</b>)/最大借阅(<b class=\"blue\">"
                + data().getJSONObject("readers").getJSONObject(reader).getString("limit") + "</b>)</p>" + rows + "</table>"));
    }

    /** The reader's returned books: number, barcode, title, author, borrowed, returned, place. */
    void history(Call call, String reader) throws Exception {
        StringBuilder rows = new StringBuilder("<table><tr><td>序号</td><td>条码号</td><td>题名</td><td>责任者</td>"
                + "<td>借阅日期</td><td>归还日期</td><td>馆藏地</td></tr>");
        int n = 0;
        for (JSONObject record : rows("history", reader)) {
            JSONObject copy = copy(record);
            rows.append("<tr><td>").append(++n).append("</td><td>").append(record.getString("barcode"))
                    .append("</td><td>").append(link(copy)).append("</td><td>").append(book(copy).getString("author"))
                    .append("</td><td>").append(record.getString("borrowed")).append("</td><td>")
                    .append(record.getString("returned")).append("</td><td>").append(copy.getString("place"))
                    .append("</td></tr>");
        }
        call.html(page(rows + "</table>"));
    }

    /** Renews the reader's loan of bar_code if its check code matches, the loan is not overdue, its due date is near and it has renewals left. */
    void renew(Call call, String reader) throws Exception {
        JSONObject rule = data().getJSONObject("renewal"), found = null;
        for (JSONObject loan : rows("loans", reader))
            if (loan.getString("barcode").equals(call.param("bar_code")) && loan.getString("check").equals(call.param("check")))
                found = loan;
        String message;
        if (found == null)
            message = "续借失败，请重新登录";
        else if (overdue(found))
            message = "超期！不得续借！";
        else if (found.getIntValue("renewed") >= rule.getIntValue("times"))
            message = "超过最大续借次数，不得续借！";
        else if (ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(found.getString("due"))) > rule.getIntValue("window"))
            message = "不到续借时间，不得续借！";
        else {
            found.put("due", LocalDate.now().plusDays(rule.getIntValue("days")).toString());
            found.put("renewed", found.getIntValue("renewed") + 1);
            server.save();
            message = "续借成功";
        }
        call.html("<font color=\"" + ("续借成功".equals(message) ? "green" : "red") + "\">" + message + "</font>");
    }

    /**
     * strSearchType (title, author, keyword, isbn) and strText, or a title (next pages), page
     * "page" of the matches, newest first; each first page counts as a search of its word.
     */
    void search(Call call) throws Exception {
        String type = call.param("strSearchType"), text = call.param("strText");
        if (text == null) {
            type = "title";
            text = call.param("title");
        }
        text = text == null ? "" : text.trim().toLowerCase();
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JSONObject searches = data().getJSONObject("searches");
        if (!text.isEmpty() && call.param("strText") != null) {
            searches.put(call.param("strText").trim(), searches.getIntValue(call.param("strText").trim()) + 1);
            server.save();
        }
        List<String> found = new ArrayList<>();
        JSONObject books = data().getJSONObject("books");
        for (String marc : books.keySet()) {
            JSONObject book = books.getJSONObject(marc);
            String title = book.getString("title").toLowerCase(), author = book.getString("author").toLowerCase();
            boolean match = "author".equals(type) ? author.contains(text)
                    : "keyword".equals(type) ? (title + " " + author + " " + book.getString("subject").toLowerCase()).contains(text)
                    : "isbn".equals(type) ? book.getString("isbn").replace("-", "").startsWith(text.replace("-", ""))
                    : title.contains(text);
            if (!text.isEmpty() && match)
                found.add(marc);
        }
        found.sort((a, b) -> books.getJSONObject(b).getString("year").compareTo(books.getJSONObject(a).getString("year")));
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder list = new StringBuilder("<p>检索到 <strong>" + found.size() + "</strong> 条结果</p>");
        if (pages > 0)
            list.append("<span>上一页 <font color=\"red\">").append(page).append("</font>/<font>").append(pages)
                    .append("</font> 下一页</span>");
        list.append("<ol>");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, found.size()); i++) {
            String marc = found.get(i);
            JSONObject book = books.getJSONObject(marc);
            int count = 0, lendable = 0;
            for (Map.Entry<String, Object> copy : data().getJSONObject("copies").entrySet())
                if (((JSONObject) copy.getValue()).getString("marc").equals(marc)) {
                    count++;
                    lendable += loan(copy.getKey()) == null ? 1 : 0;
                }
            list.append("<li><h3><span>").append(book.getString("type")).append("</span><a href=\"item.php?marc_no=")
                    .append(marc).append("\">").append(i + 1).append('.').append(book.getString("title")).append("</a>")
                    .append(book.getString("callNo")).append("</h3><p>馆藏复本：").append(count).append(" 可借复本：")
                    .append(lendable).append(' ').append(book.getString("author")).append(' ')
                    .append(book.getString("publisher")).append(' ').append(book.getString("year")).append(' ')
                    .append(book.getString("isbn")).append("</p><div id=\"l").append(marc).append("\"></div></li>");
        }
        call.html(page(list + "</ol>"));
    }

    /** A book's record (title/author, publication, ISBN/price, subject, class) and its copies with their state. */
    void item(Call call) throws Exception {
        String marc = call.param("marc_no");
        JSONObject book = marc == null ? null : data().getJSONObject("books").getJSONObject(marc);
        if (book == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder html = new StringBuilder("<div id=\"item_detail\">")
                .append(entry("题名/责任者:", "<a href=\"openlink.php?title=" + book.getString("title") + "\">"
                        + book.getString("title") + "</a>/" + book.getString("author")))
                .append(entry("出版发行项:", book.getString("publisher") + "," + book.getString("year")))
                .append(entry("ISBN及定价:", book.getString("isbn") + "/" + book.getString("price")))
                .append(entry("学科主题:", book.getString("subject")))
                .append(entry("中图法分类号:", book.getString("class")))
                .append("</div><div id=\"accordion\"><h3>相关资源</h3></div><table><tr><td>索书号</td><td>条码号</td>"
                        + "<td>年卷期</td><td>馆藏地</td><td>书刊状态</td></tr>");
        for (Map.Entry<String, Object> entry : data().getJSONObject("copies").entrySet()) {
            JSONObject copy = (JSONObject) entry.getValue();
            JSONObject loan = loan(entry.getKey());
            if (copy.getString("marc").equals(marc))
                html.append("<tr><td>").append(book.getString("callNo")).append("</td><td>").append(entry.getKey())
                        .append("</td><td>-</td><td>").append(copy.getString("place")).append("</td><td>")
                        .append(loan == null ? "可借" : "借出-应还日期：" + loan.getString("due")).append("</td></tr>");
        }
        call.html(page(html + "</table>"));
    }

    /** The summary of the book with this ISBN, as JSON with its text escaped (\\uXXXX, \/, line breaks as <br />). */
    void summary(Call call) throws Exception {
        String isbn = String.valueOf(call.param("isbn")).replace("-", ""), summary = "";
        for (Object book : data().getJSONObject("books").values())
            if (((JSONObject) book).getString("isbn").replace("-", "").equals(isbn))
                summary = ((JSONObject) book).getString("summary");
        StringBuilder json = new StringBuilder("{\"summary\":\"");
        for (char c : summary.replace("\n", "<br />\n").toCharArray())
            json.append(c == '\n' ? "\\n" : c == '/' ? "\\/" : c == '"' ? "\\\"" : c > 127 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        call.send(200, "text/html; charset=UTF-8", json.append("\",\"author_intro\":\"\"}").toString().getBytes("UTF-8"));
    }

    /** The 100 most searched words, with how often each was searched. */
    void hotWords(Call call) throws Exception {
        List<Map.Entry<String, Object>> words = new ArrayList<>(data().getJSONObject("searches").entrySet());
        words.sort((a, b) -> (Integer) b.getValue() - (Integer) a.getValue());
        StringBuilder table = new StringBuilder("<table>");
        for (int i = 0; i < Math.min(100, words.size()); i++)
            table.append("<tr><td>").append(i + 1).append("</td><td><a href=\"openlink.php?strSearchType=keyword&amp;strText=")
                    .append(words.get(i).getKey()).append("\">").append(words.get(i).getKey()).append(" (")
                    .append(words.get(i).getValue()).append(")</a></td></tr>");
        call.html(page(table + "</table>"));
    }

    /** The 100 most borrowed books (loans and history): rank, title, author, publisher, call number, times. */
    void topBooks(Call call) throws Exception {
        Map<String, Integer> times = new HashMap<>();
        for (String section : new String[]{"loans", "history"})
            for (Object record : data().getJSONArray(section))
                times.merge(copy((JSONObject) record).getString("marc"), 1, Integer::sum);
        List<String> marcs = new ArrayList<>(data().getJSONObject("books").keySet());
        marcs.removeIf(marc -> !times.containsKey(marc));
        marcs.sort((a, b) -> times.get(b) - times.get(a));
        StringBuilder table = new StringBuilder("<table>");
        for (int i = 0; i < Math.min(100, marcs.size()); i++) {
            JSONObject book = data().getJSONObject("books").getJSONObject(marcs.get(i));
            table.append("<tr><td>").append(i + 1).append("</td><td><a href=\"../opac/item.php?marc_no=").append(marcs.get(i))
                    .append("\">").append(book.getString("title")).append("</a></td><td>").append(book.getString("author"))
                    .append("</td><td>").append(book.getString("publisher")).append("</td><td>").append(book.getString("callNo"))
                    .append("</td><td>").append(times.get(marcs.get(i))).append("</td></tr>");
        }
        call.html(page(table + "</table>"));
    }

    List<JSONObject> rows(String section, String reader) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = data().getJSONArray(section);
        for (int i = 0; i < all.size(); i++)
            if (all.getJSONObject(i).getString("reader").equals(reader))
                rows.add(all.getJSONObject(i));
        return rows;
    }

    JSONObject loan(String barcode) {
        for (Object loan : data().getJSONArray("loans"))
            if (((JSONObject) loan).getString("barcode").equals(barcode))
                return (JSONObject) loan;
        return null;
    }

    JSONObject copy(JSONObject record) {
        return data().getJSONObject("copies").getJSONObject(record.getString("barcode"));
    }

    JSONObject book(JSONObject copy) {
        return data().getJSONObject("books").getJSONObject(copy.getString("marc"));
    }

    String link(JSONObject copy) {
        return "<a href=\"../opac/item.php?marc_no=" + copy.getString("marc") + "\">" + book(copy).getString("title") + "</a>";
    }

    static boolean overdue(JSONObject loan) {
        return loan.getString("due").compareTo(LocalDate.now().toString()) < 0;
    }

    static String entry(String label, String value) {
        return "<dl class=\"booklist\"><dt>" + label + "</dt><dd>" + value + "</dd></dl>";
    }

    static String page(String body) {
        return Call.page("书目检索系统", body);
    }
}
