package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// one HTTP request as the handlers see it, and the ways to answer it.

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    private static final Pattern INDEXED = Pattern.compile("(.*)\\[(\\d+)\\]");

    final HttpExchange ex;
    final String method;
    final String host;
    /** The path as sent, not decoded (a getcoupondetails token keeps its '+', '/' and '='). */
    final String rawPath;
    /** Decoded path segments with empty ones (from "//") dropped; seg[0] is the first name. */
    final String[] seg;
    /** Decoded path segments as sent, empty ones kept (an empty category id stays in its place). */
    final List<String> all = new ArrayList<>();
    /** Form fields of the body (lenient: the app's WebViews post unencoded text). */
    final Map<String, String> form;
    final Map<String, String> query;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase();
        host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
        java.net.URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        // A path that starts with "//" (the top-search file's URL) parses as an authority.
        rawPath = uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() + path : path;
        List<String> parts = new ArrayList<>();
        for (String s : rawPath.replaceFirst("^/", "").split("/", -1)) {
            all.add(decode(s, false));
            if (!s.isEmpty()) parts.add(decode(s, false));
        }
        seg = parts.toArray(new String[0]);
        query = parseForm(ex.getRequestURI().getRawQuery());
        form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode(k, true), decode(v, true));
        }
        return m;
    }

    /** URL-decodes; text that is not valid percent-encoding is kept as it came. */
    static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Path segment i (0-based), or "" when the path is shorter. */
    String seg(int i) {
        return i < seg.length ? seg[i] : "";
    }

    /** The segment k places after the first segment called name (case ignored), or "". */
    String at(String name, int k) {
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).equalsIgnoreCase(name)) return i + k < all.size() ? all.get(i + k) : "";
        }
        return "";
    }

    /** A form field, else a query parameter, else "". */
    String p(String name) {
        String v = form.get(name);
        if (v == null) v = query.get(name);
        return v == null ? "" : v;
    }

    /** The values of name[0], name[1], ... in index order. */
    List<String> arr(String name) {
        return new ArrayList<>(indexed().getOrDefault(name, new TreeMap<>()).values());
    }

    /** Every indexed form field: name -> (index -> value). */
    Map<String, TreeMap<Integer, String>> indexed() {
        Map<String, TreeMap<Integer, String>> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            Matcher x = INDEXED.matcher(e.getKey());
            if (x.matches()) {
                m.computeIfAbsent(x.group(1), k -> new TreeMap<>()).put(Integer.parseInt(x.group(2)), e.getValue());
            }
        }
        return m;
    }

    void send(int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    void json(Object o) throws IOException {
        send(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    void error(String message) throws IOException {
        json(new org.json.JSONObject().put("TDerror", message));
    }

    void html(int code, String body) throws IOException {
        send(code, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void text(int code, String body) throws IOException {
        send(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A redirect to a path on the same host (relative, so it works on any port). */
    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(303, "text/html; charset=utf-8", new byte[0]);
    }
}
