/*
 * Part of the replacement server (stand-in for the campus card site ecard.swust.edu.cn): a session
 * cookie, a captcha image whose text the login checks, the card page, the card's transactions
 * between two dates 20 a page (the app's month totals add up these pages too), and reporting the
 * card lost. Data section "ecard": "cards" by login number, each with its password, owner, card id,
 * state, balance and transactions (time, place, name, money: spending negative).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Serves every path of the host through handle(). The session token comes from the cookie or,
 * failing that, from the text after the '=' that follows a ';' in the path. A new session is
 * opened only for the root page or the captcha request. The captcha stores four random digits in
 * the session and draws digit i 22 pixels to the right of the one before it, where bit s of the
 * digit's DIGITS entry fills rectangle s of SEGMENTS. Login clears that captcha whatever the
 * result and, on success, ties the card to the session. Every other path must be /web/<that
 * number>/<one segment>, or the answer is 403. Transactions are filtered by comparing yyyy/MM/dd
 * strings, sorted by time and paged 20 at a time from page 1. A loss report needs the session
 * token as loss_code and the matching card id. The static captcha() reads a session through the
 * instance registered for that server in running.
 */
public class Ecard implements ReplacementServer.Part {

    static final String HOST = "ecard.swust.edu.cn";
    static final int PAGE_SIZE = 20;
    /** Segments a-g of each digit, drawn in the captcha image. */
    static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    static final int[][] SEGMENTS = {{2, 0, 12, 3}, {13, 2, 3, 12}, {13, 14, 3, 12}, {2, 25, 12, 3},
            {0, 14, 3, 12}, {0, 2, 3, 12}, {2, 12, 12, 3}};
    private static final Map<ReplacementServer, Ecard> running = Collections.synchronizedMap(new WeakHashMap<>());

    /** A session of the site: the text of the captcha last drawn for it, and the card logged in. */
    static class Session {
        String captcha;
        String card;
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Random random = new Random();
    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        running.put(server, this);
        server.site(HOST, this::handle);
    }

    /** The text of the captcha the server last drew for the session (tests type it in). */
    public static String captcha(ReplacementServer server, String session) {
        Session s = running.get(server).sessions.get(session);
        return s == null ? null : s.captcha;
    }

    JSONObject cards() {
        return server.data().getJSONObject("ecard").getJSONObject("cards");
    }

    void handle(Call call) throws Exception {
        int semi = call.path.indexOf(';');
        String path = semi < 0 ? call.path : call.path.substring(0, semi);
        String token = call.cookie(Call.SESSION_COOKIE);
        if (token == null && semi > 0)
            token = call.path.substring(call.path.indexOf('=', semi) + 1);
        Session session = token == null ? null : sessions.get(token);
        if (session == null && (path.equals("/") || path.equals("/servlet/ImageCaptchaServlet"))) {
            sessions.put(token = UUID.randomUUID().toString().replace("-", "").toUpperCase(), session = new Session());
            call.setCookie(Call.SESSION_COOKIE, token);
        }
        String[] parts = path.split("/");
        if (path.equals("/"))
            call.html(page("<p>校园卡服务平台</p>"));
        else if (path.equals("/servlet/ImageCaptchaServlet"))
            captcha(call, session);
        else if (path.equals("/web/guest/home") && "ext_login_png".equals(call.param("p_p_id")))
            login(call, session);
        else if (parts.length != 4 || !parts[1].equals("web") || session == null || !parts[2].equals(session.card))
            call.send(403, "text/plain", new byte[0]);
        else if ("querydetail".equals(call.param("p_p_id")))
            transactions(call, cards().getJSONObject(session.card));
        else if ("cardinfo".equals(call.param("p_p_id")) && token.equals(call.param("loss_code")))
            loss(call, cards().getJSONObject(session.card));
        else
            call.send(404, "text/plain", new byte[0]);
    }

    /** A new four-digit text for the session, drawn as a PNG. */
    void captcha(Call call, Session session) throws Exception {
        session.captcha = String.format("%04d", random.nextInt(10000));
        BufferedImage image = new BufferedImage(98, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8F0FE));
        g.fillRect(0, 0, 98, 40);
        g.setColor(new Color(0x1A237E));
        for (int i = 0; i < 4; i++)
            for (int s = 0; s < 7; s++)
                if ((DIGITS[session.captcha.charAt(i) - '0'] & 1 << s) != 0)
                    g.fillRect(8 + 22 * i + SEGMENTS[s][0], 6 + SEGMENTS[s][1], SEGMENTS[s][2], SEGMENTS[s][3]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.send(200, "image/png", png.toByteArray());
    }

    /** Checks the captcha (good for one try), the number and the password; the card page on success. */
    void login(Call call, Session session) throws Exception {
        String number = call.param("_ext_login_png_login"), password = call.param("_ext_login_png_password");
        JSONObject card = number == null ? null : cards().getJSONObject(number);
        String error = null;
        if (session == null || session.captcha == null || !session.captcha.equals(call.param("authCode")))
            error = "验证码输入错误。";
        else if (card == null)
            error = "您输入的学/工号不存在。";
        else if (password == null || password.trim().isEmpty())
            error = "请输入一个合法的密码。";
        else if (!card.getString("password").equals(password))
            error = "您输入的密码错误。";
        if (session != null)
            session.captcha = null;
        if (error != null) {
            call.html(page("<span class=\"portlet-msg-error\">" + error + "</span>"));
            return;
        }
        session.card = number;
        String cardId = card.getString("cardId");
        call.html(page("<div id=\"portlet-wrapper-cardinfo\"><div class=\"portlet-content-container\">"
                + "<table width=\"80%\">"
                + row("姓名：", card.getString("name"), "学/工号：", number)
                + row("部门：", card.getString("section"), "卡状态：", card.getString("state"))
                + row("卡类型：", card.getString("type"), "余额：", card.getString("balance"))
                + row("开户日期：", card.getString("openDate"), "有效期至：", card.getString("expireDate"))
                + "</table>"
                + ("挂失".equals(card.getString("state"))
                ? "<select name=\"card\"><option value=\"" + cardId + "\">" + cardId + "（已挂失）</option></select>"
                : "<form method=\"post\"><input type=\"hidden\" name=\"cardId\" value=\"" + cardId + "\">"
                + "<input type=\"submit\" value=\"挂失\"></form>")
                + "</div></div>"));
    }

    /** The card's transactions from beginDate to endDate (yyyy/MM/dd, both included), page d-16544-p. */
    void transactions(Call call, JSONObject card) throws Exception {
        String begin = call.param("beginDate"), end = call.param("endDate");
        String page = call.param("d-16544-p");
        int from = (page == null ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = card.getJSONArray("transactions");
        for (int i = 0; i < all.size(); i++) {
            String day = all.getJSONObject(i).getString("time").substring(0, 10).replace('-', '/');
            if (day.compareTo(begin) >= 0 && day.compareTo(end) <= 0)
                found.add(all.getJSONObject(i));
        }
        found.sort((a, b) -> a.getString("time").compareTo(b.getString("time")));
        if (found.isEmpty()) {
            call.html(page("<p>没有找到符合条件的记录。</p>"));
            return;
        }
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < Math.min(from + PAGE_SIZE, found.size()); i++) {
            JSONObject t = found.get(i);
            rows.append("<tr><td>").append(i + 1).append("</td><td>").append(t.getString("time"))
                    .append("</td><td>").append(t.getString("place")).append("</td><td>").append(t.getString("name"))
                    .append("</td><td>").append(String.format("%.2f", t.getDoubleValue("money"))).append("</td></tr>");
        }
        call.html(page("<span class=\"pagebanner\">共 " + found.size() + " 条记录，每页 " + PAGE_SIZE + " 条</span>"
                + "<table><tr><th>序号</th><th>交易时间</th><th>交易地点</th><th>交易类型</th><th>交易金额</th></tr>"
                + "<tr><td colspan=\"5\">" + begin + " 至 " + end + "</td></tr>" + rows + "</table>"));
    }

    /** Reports the logged-in card lost. */
    void loss(Call call, JSONObject card) throws Exception {
        if (!card.getString("cardId").equals(call.param("_cardinfo_cardId"))) {
            call.send(403, "text/plain", new byte[0]);
            return;
        }
        card.put("state", "挂失");
        server.save();
        call.html(page("<p>挂失成功。</p>"));
    }

    static String row(String label1, String value1, String label2, String value2) {
        return "<tr><td>" + label1 + "</td><td>" + value1 + "</td><td>" + label2 + "</td><td>" + value2 + "</td></tr>";
    }

    static String page(String body) {
        return Call.page("校园卡服务平台", body);
    }
}
