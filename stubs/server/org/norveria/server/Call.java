/*
 * Part of the replacement server (stand-in for the app's outside servers): one request to one
 * original host, with its parameters, cookies and session, and the ways to answer it.
 */
package org.norveria.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Call {

    static final String SESSION_COOKIE = "JSESSIONID";

    public final ReplacementServer server;
    public final HttpExchange exchange;
    /** The original host[:port], e.g. api-server.example. */
    public final String host;
    /** The original path, from its first "/". */
    public final String path;
    /** The raw request body. */
    public final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();

    Call(ReplacementServer server, HttpExchange exchange, String host, String path) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.host = host;
        this.path = path;
        this.body = exchange.getRequestBody().readAllBytes();
        parse(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(body, StandardCharsets.ISO_8859_1));
    }

    private void parse(String query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** A query or form parameter (UTF-8), or null. */
    public String param(String name) {
        return params.get(name);
    }

    public Map<String, String> params() {
        return params;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String cookie(String name) {
        for (String line : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList()))
            for (String pair : line.split(";")) {
                String[] nv = pair.trim().split("=", 2);
                if (nv.length == 2 && nv[0].equals(name))
                    return nv[1];
            }
        return null;
    }

    /** The user of this host's session, else the last user who logged in to this host, else null. */
    public String user() {
        String token = cookie(SESSION_COOKIE);
        String user = token == null ? null : server.sessions.get(host + " " + token);
        return user != null ? user : server.lastUser.get(host);
    }

    /** Starts a session of this host for the user; the reply sets its cookie. */
    public void login(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        server.sessions.put(host + " " + token, user);
        server.lastUser.put(host, user);
        setCookie(SESSION_COOKIE, token);
    }

    public void logout() {
        String token = cookie(SESSION_COOKIE);
        if (token != null)
            server.sessions.remove(host + " " + token);
        server.lastUser.remove(host);
    }

    /** The cookie is sent back only to this host's paths. */
    public void setCookie(String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/" + host + "/");
    }

    /** A URL of this host as the app names it (the app's client sends it here again). */
    public String link(String path) {
        return "http://" + host + path;
    }

    public void redirect(String path) throws IOException {
        exchange.getResponseHeaders().set("Location", server.url() + "/" + host + path);
        send(302, "text/plain", new byte[0]);
    }

    /** A whole UTF-8 HTML page with this title around the body. */
    static String page(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    public void html(String html) throws IOException {
        send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
