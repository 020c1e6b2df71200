// Stand-in for the app's API server (it can't be had here): /index.php calls, uploads, stored files, links' sign-up pages and the AI chat stream.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Usage: {@code Main <port> [seed.json] [--data <dir>] [--user <phone>:<md5 password>[:<name>]]}.
 * Port 0 takes a free port. Tests use {@code new Main(seed, dataDir).start(0)}, {@code addUser} and {@code stop()}.
 */
public final class Main {
    final Store store;
    final Api api;
    private final Path files;
    private HttpServer http;

    public Main(Path seedFile, Path dataDir) throws IOException {
        store = new Store(dataDir);
        files = dataDir != null ? dataDir.resolve("uploads") : Files.createTempDirectory("standin-uploads");
        Files.createDirectories(files);
        api = new Api(store);
        api.seed(seedFile);
    }

    public static void main(String[] args) throws IOException {
        Path seed = null, data = null;
        int port = 0;
        java.util.List<String> users = new java.util.ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--data")) data = Path.of(args[++i]);
            else if (args[i].equals("--user")) users.add(args[++i]);
            else if (i == 0) port = Integer.parseInt(args[i]);
            else seed = Path.of(args[i]);
        }
        Main m = new Main(seed, data);
        for (String u : users) {
            String[] p = u.split(":", 3);
            m.addUser(p[0], p[1], p.length > 2 ? p[2] : p[0]);
        }
        System.out.println("stand-in server on http://127.0.0.1:" + m.start(port) + "/");
    }

    /** Adds a login user (phone, MD5 hex of the password, real name) to the first company and department. */
    public ObjectNode addUser(String phone, String passwordMd5, String realname) {
        return api.addUser(phone, passwordMd5, realname);
    }

    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
            if (path.startsWith("/link/")) { linkPage(ex, path.substring(6)); return; }
            if (path.startsWith("/forward/")) { forwardPage(ex, path.substring(9)); return; }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.endsWith("/chat/completions")) { Ai.stream(ex, Store.M.readTree(body)); return; }
            if (path.endsWith("/BCR_VCF2")) { send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", CardScan.scan(body, type, form(ex.getRequestURI().getRawQuery()))); return; }
            ObjectNode reply;
            if (type.startsWith("multipart/")) {
                reply = upload(ex, body, type, base);
            } else {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                Map<String, String> f = type.contains("json") ? Map.of("param_json", new String(body, StandardCharsets.UTF_8))
                        : form(new String(body, StandardCharsets.UTF_8));
                q.putAll(f);
                JsonNode pj = q.containsKey("param_json") && !q.get("param_json").isBlank() ? Store.M.readTree(q.get("param_json")) : null;
                ObjectNode p = pj instanceof ObjectNode ? (ObjectNode) pj : Store.M.createObjectNode();
                if (q.get("method") == null) { send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "no method".getBytes()); return; }
                reply = api.call(q.get("method"), p, q.get("access_token"), base);
            }
            send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", Store.M.writeValueAsBytes(reply));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", Store.M.writeValueAsBytes(Api.reply(-1, String.valueOf(e), ""))); }
            catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");  // read by the app's bundled pages (file:// origin)
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Stores the file part of a multipart upload and answers with its URL under /files/, in every key the uploaders read. */
    private ObjectNode upload(HttpExchange ex, byte[] body, String type, String base) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] file = null;
        for (byte[] part : split(body, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
            int h = indexOf(part, "\r\n\r\n".getBytes(), 0);
            if (h < 0) continue;
            String head = new String(part, 0, h, StandardCharsets.UTF_8);
            int end = part.length - (part.length >= 2 && part[part.length - 2] == '\r' ? 2 : 0);
            byte[] value = java.util.Arrays.copyOfRange(part, h + 4, Math.max(h + 4, end));
            String name = attr(head, "name");
            String fn = attr(head, "filename");
            if (fn != null) { fileName = fn; file = value; }
            else if (name != null) fields.put(name, new String(value, StandardCharsets.UTF_8));
        }
        if (api.user(fields.get("token")) == null && api.user(ex.getRequestHeaders().getFirst("token")) == null)
            return Api.reply(403, "please log in again", "");
        if (file == null) return Api.reply(0, "no file", "");
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String stored = UUID.randomUUID().toString().replace("-", "") + ext;
        Files.write(files.resolve(stored), file);
        String url = base + "files/" + stored;
        ObjectNode d = Store.M.createObjectNode();
        ObjectNode rec = Store.M.createObjectNode();
        rec.put("url", url).put("name", fileName).put("ext", ext.isEmpty() ? "" : ext.substring(1)).put("size", file.length);
        fields.forEach((k, v) -> { if (!k.contains("token")) rec.put(k, v); });
        ObjectNode saved = store.insert("file", rec);
        d.put("id", saved.get("id").asText()).put("fieldid", saved.get("id").asText())
                .put("type", fields.getOrDefault("type", ext.isEmpty() ? "file" : ext.substring(1)))
                .put("preview_url", url).put("preview_url_small", url).put("url", url).put("thumb_url", url)
                .put("name", fileName).put("ext", ext.isEmpty() ? "" : ext.substring(1));
        if (fields.containsKey("duration")) d.put("duration", fields.get("duration"));
        return Api.reply(1, "ok", d);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path p = files.resolve(name).normalize();
        if (!p.startsWith(files) || !Files.isRegularFile(p)) { send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes()); return; }
        String t = Files.probeContentType(p);
        send(ex, HttpURLConnection.HTTP_OK, t == null ? "application/octet-stream" : t, Files.readAllBytes(p));
    }

    /** A link's sign-up page (the linkurl of pp.activity.getLink): the link's name and its template's name. */
    private void linkPage(HttpExchange ex, String id) throws IOException {
        ObjectNode link = store.get("link", id);
        if (link == null) { send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes()); return; }
        String name = link.path("name").asText("");
        send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>" + Business.templateName(store, link) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A merged forward's page (the forwardUrl of tcp.group.forward_group_msg): its title, summary, sender, time and each message's sender and text. */
    private void forwardPage(HttpExchange ex, String id) throws IOException {
        ObjectNode f = store.get("forward", id);
        if (f == null) { send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes()); return; }
        String title = f.path("title").asText("");
        StringBuilder said = new StringBuilder();
        for (JsonNode m : f.path("messages")) said.append("<p>").append(m.path("realname").asText()).append("：").append(m.path("text").asText()).append("</p>");
        send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + f.path("content").asText("") + "</p><p>" + f.path("realname").asText("") + " " + f.path("addtime").asText("") + "</p>"
                + said + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0 || (i > 0 && Character.isLetter(head.charAt(i - 1)))) return null;
        int s = i + key.length() + 2;
        return head.substring(s, head.indexOf('"', s));
    }

    static java.util.List<byte[]> split(byte[] b, byte[] sep) {
        java.util.List<byte[]> out = new java.util.ArrayList<>();
        int i = indexOf(b, sep, 0);
        while (i >= 0) {
            int s = i + sep.length + 2, n = indexOf(b, sep, s);
            if (n < 0) break;
            out.add(java.util.Arrays.copyOfRange(b, s, n));
            i = n;
        }
        return out;
    }

    static int indexOf(byte[] b, byte[] s, int from) {
        outer:
        for (int i = from; i <= b.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) if (b[i + j] != s[j]) continue outer;
            return i;
        }
        return -1;
    }
}
