/*
 * Part of the replacement server (stand-in for the app's own API server, Api.baseUrl): decrypts the
 * "<Name>.action" calls as the app's Api encrypts them, runs the registered action and answers it
 * encrypted with the request's AES key; also serves the files the API hands out (section "files").
 */
package org.norveria.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiSite implements ReplacementServer.Part, ReplacementServer.Site {

    public static final String HOST = "api-server.example";

    private final KeyPair keys;
    private ReplacementServer server;

    public ApiSite() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.apiKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        server.site(HOST, this);
    }

    /** A reply with the given status name (SUCCESS, USER_PASSWD_WRONG...); data keys go beside it. */
    public static JSONObject status(String status) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        return reply;
    }

    /** The URL of a file of the section "files", as the app names it. */
    public static String fileLink(String name) {
        return "http://" + HOST + "/files/" + name;
    }

    @Override
    public void handle(Call call) throws Exception {
        if (call.path.startsWith("/files/")) {
            serveFile(call, call.path.substring("/files/".length()));
            return;
        }
        ReplacementServer.Action action = server.actions.get(call.path.substring(1).replace(".action", ""));
        String secret = call.param("aes_secret_key");
        String params = call.param("params");
        if (action == null) {
            call.send(404, "text/plain", new byte[0]);
        } else if (secret == null || params == null || call.param("sign") == null) {
            call.send(200, "application/json", status("LACK_NECESSARY_PARAMETER").toJSONString().getBytes(StandardCharsets.UTF_8));
        } else {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(secret));
            // the app signs: method + its own URL + params + timestamp + expires + version + AES key
            String signed = call.method() + call.link(call.path) + params + call.param("timestamp")
                    + call.param("expires") + call.param("api_version") + new String(aesKey, StandardCharsets.US_ASCII);
            JSONObject reply = md5(URLEncoder.encode(signed, "UTF-8")).equals(call.param("sign"))
                    ? action.answer(call, JSON.parseObject(new String(aes(Cipher.DECRYPT_MODE, aesKey,
                    Base64.getMimeDecoder().decode(params)), StandardCharsets.UTF_8)))
                    : status("SIGNATURE_WRONG");
            call.send(200, "application/octet-stream",
                    aes(Cipher.ENCRYPT_MODE, aesKey, reply.toJSONString().getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** A file of the section "files" (base64); "Range: bytes=N-" resumes a download. */
    private void serveFile(Call call, String name) throws Exception {
        String content = server.data().getJSONObject("files").getString(name);
        if (content == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Base64.getMimeDecoder().decode(content);
        String range = call.header("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        if (from > 0 && from >= bytes.length) {
            call.send(416, "text/plain", new byte[0]);
            return;
        }
        if (from > 0)
            call.exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        call.send(from > 0 ? 206 : 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg")
                ? "image/jpeg" : "application/octet-stream", Arrays.copyOfRange(bytes, from, bytes.length));
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }
}
