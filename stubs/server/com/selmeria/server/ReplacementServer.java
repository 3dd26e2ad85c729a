/*
 * Stand-in for the app's backend server (used by the README start command and the tests): a JDK HttpServer that
 * answers the app's API under /api/house-repair/ with the {code, desc, data} envelope, stands in for the Qiniu upload
 * service (POST /qiniu/upload) and CDN (GET /files/<key>), and shows SMS codes the way a phone receives them
 * (GET /sms/inbox?phone=...).
 */
package com.selmeria.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Pattern;

public class ReplacementServer {
    static final String PREFIX = "/api/house-repair/";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    /** All server state; tests may read it (and should lock on it while the server runs). */
    public final State state;
    private final Api api;

    private ReplacementServer(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String seed = Files.readString(Path.of(System.getProperty("server.seed", "stubs/server/seed.json")));
        state = new State(baseUrlOf(http.getAddress().getPort()), seed);
        api = new Api(state);
        http.createContext("/", this::handle);
    }

    public static ReplacementServer start(int port) throws Exception {
        ReplacementServer s = new ReplacementServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return baseUrlOf(port()); }

    static String baseUrlOf(int port) { return "http://127.0.0.1:" + port + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(Integer.getInteger("server.port", 8080));
        System.out.println("Replacement backend running at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            JsonObject params = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (state) {
                byte[] f = path.startsWith("/files/") ? state.files.get(decode(path.substring(7))) : null;
                if (f != null) send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), f);
                else if (path.equals("/qiniu/upload")) upload(ex, body);
                else if (path.equals("/sms/inbox"))
                    envelope(ex, 200, "成功", state.smsInbox.getOrDefault(State.str(params, "phone", ""), List.of()));
                else if (path.startsWith(PREFIX)) api(ex, path.substring(PREFIX.length()), params, body);
                else send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void api(HttpExchange ex, String route, JsonObject params, byte[] body) throws IOException {
        try {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement b;
                try {
                    b = JsonParser.parseString(text);
                } catch (JsonParseException e) {
                    throw Api.no("请求格式错误");
                }
                if (b.isJsonObject()) b.getAsJsonObject().entrySet().forEach(en -> params.add(en.getKey(), en.getValue()));
            }
            State.User user = null;
            String token = ex.getRequestHeaders().getFirst("Authorization");
            if (!route.startsWith("public/")) {
                Integer id = token == null ? null : state.tokens.get(token.trim());
                user = id == null ? null : state.users.get(id);
                if (user == null) throw new Api.Refuse(10401, "登录已失效，请重新登录");
            }
            envelope(ex, 200, "成功", api.call(route, params, user, token == null ? "" : token.trim()));
        } catch (Api.Refuse r) {
            envelope(ex, r.code, r.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope(ex, 500, "服务器错误：" + e, null);
        }
    }

    /** Qiniu form upload: fields token, key, file. Answers {key, hash} or HTTP 401 {error} as Qiniu does. */
    private void upload(HttpExchange ex, byte[] body) throws Exception {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String err = api.checkUploadToken(new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8).trim());
        byte[] file = parts.get("file");
        if (err == null && file == null) err = "file is empty";
        String hash = err == null ? etag(file) : null;
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        if (err == null) state.files.put(key, file);
        send(ex, err == null ? 200 : err.contains("token") ? 401 : 400, "application/json",
                GSON.toJson(err == null ? Map.of("key", key, "hash", hash) : Map.of("error", err)).getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's etag: 0x16 + sha1 for data up to 4 MiB, else 0x96 + sha1 of the 4 MiB block sha1s; URL-safe base64. */
    static String etag(byte[] d) throws Exception {
        int block = 4 << 20;
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        if (d.length > block)
            for (int i = 0; i < d.length; i += block)
                all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(d, i, Math.min(d.length, i + block))));
        byte[] sha = d.length > block ? all.digest() : all.digest(d);
        return Base64.getUrlEncoder().encodeToString(ByteBuffer.allocate(21).put((byte) (d.length > block ? 0x96 : 0x16)).put(sha).array());
    }

    /** multipart/form-data parts by name; the body is read as ISO-8859-1 so bytes map 1:1 to chars. */
    static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        String b = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("\r\n" + b))) {
            int head = part.indexOf("\r\n\r\n"), n = part.indexOf("; name=\"");
            if (head > 0 && n >= 0 && n < head)
                parts.put(part.substring(n + 8, part.indexOf('"', n + 8)), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** Query parameters; values may arrive not URL-encoded, so '+' and a lone '%' stay as they are. */
    static JsonObject query(String raw) {
        JsonObject o = new JsonObject();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) o.addProperty(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return o;
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), StandardCharsets.UTF_8);
    }

    private void envelope(HttpExchange ex, int code, String desc, Object data) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(State.m("code", code, "desc", desc, "data", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
