/*
 * Serves Drive changes from whole-folder snapshots: a start page token is the index of a snapshot
 * taken when it is asked for, and changes.list returns every difference since then in one page
 * with no nextPageToken, where Drive pages its changes. Page tokens for file listings are plain
 * offsets into the sorted children, where Drive's are opaque. Any fields parameter is ignored, so
 * every file always comes back with its full metadata.
 */
package drivestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Google's Drive server (v3 REST), which can't be had here: serves a folder of this
 * machine, on 127.0.0.1, as one account's My Drive, for the calls GoogleDriveWorker makes: files.list
 * (children of a folder, by name; nothing is shared with the account), files.get (metadata, or the content with
 * alt=media), changes.getStartPageToken and changes.list (what changed in the folder since a token).
 * Requests must carry the account's bearer token. A file named *.gdoc stands for a native Google document
 * (as Drive for desktop shows one): no size and no checksum. Listings come in pages of pageSize. Like Drive,
 * it answers 403 userRateLimitExceeded past the account's rate and dailyLimitExceeded past the day's quota.
 */
public class DriveServer {
    static final String kFolder = "application/vnd.google-apps.folder";
    static final String kMyDrive = "mydrive";
    static final String kDocument = "application/vnd.google-apps.document";

    /** Requests the account may make in any one second, and still make today. */
    public volatile int fPerSecond = Integer.MAX_VALUE, fQuota = Integer.MAX_VALUE;
    final List<Long> fServed = new ArrayList<>();

    final File fRoot;
    final String fEmail;
    final String fToken;
    final List<Map<String, String>> fSnapshots = new ArrayList<>();
    HttpServer fServer;

    public DriveServer(File root, String email, String token) {
        fRoot = root;
        fEmail = email;
        fToken = token;
    }

    /** Starts serving; the Drive root URL is http://127.0.0.1:port/. */
    public String start() throws IOException {
        fServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fServer.createContext("/drive/v3/", this::handle);
        fServer.start();
        return "http://127.0.0.1:" + fServer.getAddress().getPort() + "/";
    }

    public void stop() {
        fServer.stop(0);
    }

    String id(File f) {
        String rel = fRoot.toPath().relativize(f.toPath()).toString();
        return rel.isEmpty() ? kMyDrive : "f" + Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
    }

    File file(String id) {
        if (id.equals(kMyDrive) || id.equals("root")) return fRoot;
        return new File(fRoot, new String(Base64.getUrlDecoder().decode(id.substring(1)), StandardCharsets.UTF_8));
    }

    static String md5(File f) throws IOException {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) out.append(String.format("%02x", b));
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    String meta(File f) throws IOException {
        boolean doc = f.isFile() && f.getName().endsWith(".gdoc");
        // trashed is always false: a file deleted from the folder shows up in changes only as
        // removed, never as moved to Drive's trash.
        StringBuilder j = new StringBuilder("{\"id\":" + str(id(f)) + ",\"name\":" + str(doc ? f.getName().replaceAll("\\.gdoc$", "") : f.getName()) + ",\"trashed\":false");
        // Drive keeps each file's own MIME type; here every plain file reports
        // application/octet-stream, whatever its content.
        j.append(",\"mimeType\":").append(str(f.isDirectory() ? kFolder : doc ? kDocument : "application/octet-stream"));
        if (!f.equals(fRoot)) j.append(",\"parents\":[").append(str(id(f.getParentFile()))).append("]");
        if (f.isFile() && !doc) j.append(",\"size\":\"").append(f.length()).append("\",\"md5Checksum\":").append(str(md5(f)));
        j.append(",\"owners\":[{\"me\":true,\"emailAddress\":").append(str(fEmail))
            .append(",\"displayName\":").append(str(fEmail.replaceAll("@.*", ""))).append("}]}");
        return j.toString();
    }

    /** Every file and folder under the root, by id, with what tells a change: parent, and content digest. */
    Map<String, String> state() throws IOException {
        Map<String, String> out = new TreeMap<>();
        walk(fRoot, out);
        return out;
    }

    void walk(File dir, Map<String, String> out) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File c : children) {
            out.put(id(c), id(dir) + " " + (c.isDirectory() ? kFolder : md5(c)));
            if (c.isDirectory()) walk(c, out);
        }
    }

    synchronized String snapshot() throws IOException {
        fSnapshots.add(state());
        return String.valueOf(fSnapshots.size() - 1);
    }

    static Map<String, String> query(HttpExchange x) {
        Map<String, String> out = new HashMap<>();
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) out.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    void handle(HttpExchange x) throws IOException {
        try {
            if (!("Bearer " + fToken).equals(x.getRequestHeaders().getFirst("Authorization"))) {
                send(x, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\",\"errors\":[{\"reason\":\"authError\"}]}}");
                return;
            }
            if (--fQuota < 0 || !underRate()) {
                String reason = fQuota < 0 ? "dailyLimitExceeded" : "userRateLimitExceeded";
                send(x, 403, "{\"error\":{\"code\":403,\"message\":" + str(reason) + ",\"errors\":[{\"domain\":\"usageLimits\",\"reason\":" + str(reason) + "}]}}");
                return;
            }
            String path = x.getRequestURI().getPath().substring("/drive/v3/".length());
            Map<String, String> q = query(x);
            if (path.equals("changes/startPageToken")) {
                send(x, 200, "{\"startPageToken\":" + str(snapshot()) + "}");
            } else if (path.equals("changes")) {
                send(x, 200, changes(Integer.parseInt(q.get("pageToken"))));
            } else if (path.equals("files")) {
                send(x, 200, list(q));
            } else if (path.startsWith("files/")) {
                File f = file(path.substring("files/".length()));
                if (!f.exists()) send(x, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\",\"errors\":[{\"reason\":\"notFound\"}]}}");
                else if ("media".equals(q.get("alt"))) send(x, 200, Files.readAllBytes(f.toPath()));
                else send(x, 200, meta(f));
            } else {
                send(x, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
            }
        } catch (RuntimeException e) {
            send(x, 400, "{\"error\":{\"code\":400,\"message\":" + str(String.valueOf(e)) + "}}");
        }
    }

    String list(Map<String, String> p) throws IOException {
        String q = p.getOrDefault("q", "");
        // pageSize has no upper bound here, where Drive takes at most 1000.
        int from = Integer.parseInt(p.getOrDefault("pageToken", "0")), to = from + Integer.parseInt(p.getOrDefault("pageSize", "100"));
        StringBuilder j = new StringBuilder("{\"files\":[");
        // Only a leading 'id' in parents clause is read, and anything after it, such as and
        // trashed = false, is ignored, where Drive applies the whole query.
        Matcher m = Pattern.compile("^'([^']+)' in parents").matcher(q);
        if (m.find()) {
            File[] children = file(m.group(1)).listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (int i = from; i < Math.min(to, children.length); i++) j.append(i > from ? "," : "").append(meta(children[i]));
                if (to < children.length) return j.append("],\"nextPageToken\":").append(str(String.valueOf(to))).append("}").toString();
            }
        } else if (!q.contains("sharedWithMe")) {
            throw new IllegalArgumentException("unsupported query: " + q);
        }
        return j.append("]}").toString();
    }

    synchronized String changes(int token) throws IOException {
        Map<String, String> before = fSnapshots.get(token);
        Map<String, String> now = state();
        StringBuilder j = new StringBuilder("{\"changes\":[");
        boolean first = true;
        for (String id : before.keySet()) if (!now.containsKey(id)) {
            j.append(first ? "" : ",").append("{\"fileId\":").append(str(id)).append(",\"removed\":true}");
            first = false;
        }
        for (Map.Entry<String, String> e : now.entrySet()) if (!e.getValue().equals(before.get(e.getKey()))) {
            j.append(first ? "" : ",").append("{\"fileId\":").append(str(e.getKey())).append(",\"removed\":false,\"file\":").append(meta(file(e.getKey()))).append("}");
            first = false;
        }
        return j.append("],\"newStartPageToken\":").append(str(snapshot())).append("}").toString();
    }

    /** Counts a request against the rate unless a second's worth has been served already. */
    synchronized boolean underRate() {
        long now = System.currentTimeMillis();
        fServed.removeIf(t -> t <= now - 1000);
        return fServed.size() < fPerSecond && fServed.add(now);
    }

    static void send(HttpExchange x, int code, String json) throws IOException {
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(x, code, json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, byte[] body) throws IOException {
        x.sendResponseHeaders(code, body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }
}
