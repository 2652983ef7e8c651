/*
 * Stand-in for the outside servers the app talks to (its own API, and the sites that later parts
 * add): one HTTP server that tells them apart by the first path segment, the original host[:port]
 * (the app's AsyncWaeHttpClient sends scheme://host[:port]/path to <server>/host[:port]/path when
 * the setting norveria.server is given). Its data is one plain JSON file; writes save it back.
 */
package org.norveria.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class ReplacementServer {

    /** A part of the replacement: registers its sites and API actions, and keeps its data in its own section. */
    public interface Part {
        void register(ReplacementServer server);
    }

    /** Answers the requests for one original host. */
    public interface Site {
        void handle(Call call) throws Exception;
    }

    /** One "<Name>.action" of the app's own API: decrypted params in, reply with a "status" out. */
    public interface Action {
        JSONObject answer(Call call, JSONObject params) throws Exception;
    }

    /** Every part, in one list: a new part adds its line here. */
    private Part[] parts() {
        return new Part[]{new ApiSite(), new Accounts(), new Plugins(),
                new Surveys(),
                new SchoolCalendar(),
                new Ecard(),
                new Opac(),
                new OpenCourses(),
                new Tasks(),
                new News(), new Dean(), new Chat(),
                new DeanTeacherPages(),
                new CallNames(),
                new Feedback(),
                new DeanStudentPages(),
                new Lab(),
                new DeanSync()};
    }

    final Map<String, Site> sites = new HashMap<>();
    final Map<String, Action> actions = new HashMap<>();
    /** "host token" of a session cookie, and the user it belongs to. */
    final Map<String, String> sessions = new HashMap<>();
    /** Per host, the last user who logged in: a request without a session falls back to it. */
    final Map<String, String> lastUser = new HashMap<>();
    private final File dataFile;
    private final JSONObject data;
    private HttpServer http;
    String apiKey;

    private ReplacementServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8),
                Feature.OrderedField);
        for (Part part : parts())
            part.register(this);
    }

    /** Starts on the given port (0 = a free one), with its data in the given file. */
    public static ReplacementServer start(int port, File dataFile) throws IOException {
        ReplacementServer server = new ReplacementServer(dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::dispatch);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Where the app is pointed: the value of norveria.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base64 X.509 RSA public key of the own API: the value of norveria.apiKey. */
    public String apiKey() {
        return apiKey;
    }

    public void site(String host, Site site) {
        sites.put(host, site);
    }

    public void action(String name, Action action) {
        actions.put(name, action);
    }

    /** The whole data; each part reads and changes its own top-level section, then calls save(). */
    public JSONObject data() {
        return data;
    }

    public void save() throws IOException {
        Files.write(dataFile.toPath(), JSON.toJSONString(data, SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            int slash = path.indexOf('/', 1);
            String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
            Site site = sites.get(host);
            Call call = new Call(this, exchange, host, slash < 0 ? "/" : path.substring(slash));
            synchronized (this) {
                if (site == null)
                    call.send(404, "text/plain", ("no site " + host).getBytes(StandardCharsets.UTF_8));
                else
                    site.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Arguments: [port] [data file]. Without a data file it works on a copy of stubs/server/data.json in target/. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "target/server-data.json");
        if (args.length < 2 && !dataFile.exists()) {
            dataFile.getParentFile().mkdirs();
            Files.copy(new File("stubs/server/data.json").toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ReplacementServer server = start(port, dataFile);
        System.out.println("-Dnorveria.server=" + server.url());
        System.out.println("-Dnorveria.apiKey=" + server.apiKey());
    }
}
