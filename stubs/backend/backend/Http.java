/*
 * Backend stand-in (stubs/backend): one request as the stand-in servers see it (host, path,
 * query, headers, body) and the ways they answer it (JSON, empty, bytes).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Http {

    public final HttpExchange exchange;
    public final String method;
    /** Host name without port, lower case. */
    public final String host;
    /** Decoded path, e.g. "/ldc-ws/rest/listes". */
    public final String path;
    /** Query as sent (after the relay's escaping of characters a URI may not hold). */
    public final String rawQuery;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final byte[] body;
    private boolean answered;
    private int status;

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String h = exchange.getRequestHeaders().getFirst("Host");
        if (h == null) {
            h = "";
        }
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) {
            h = h.substring(0, colon);
        }
        this.host = h.toLowerCase();
        this.path = exchange.getRequestURI().getPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(k), decode(v));
            }
        }
        this.body = exchange.getRequestBody().readAllBytes();
    }

    /**
     * Query values are decoded as percent-escapes only: a '+' stays a '+', as the app sends
     * e-mail addresses unencoded (renouvelerActivationMobile?email=a+b@x.fr).
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON, or null when it is empty or not JSON. */
    public Object json() {
        String text = bodyText().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Json.parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Map<String, Object> jsonObject() {
        return Json.object(json());
    }

    public List<Object> jsonArray() {
        return Json.array(json());
    }

    public void json(int status, Object value) throws IOException {
        bytes(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public void text(int status, String contentType, String text) throws IOException {
        bytes(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** 204, or any other status without a body. */
    public void empty(int status) throws IOException {
        answered = true;
        this.status = status;
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public void header(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    public void bytes(int status, String contentType, byte[] data) throws IOException {
        answered = true;
        this.status = status;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Connection", "close");
        boolean head = method.equals("HEAD");
        exchange.sendResponseHeaders(status, data.length == 0 || head ? -1 : data.length);
        if (data.length > 0 && !head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    boolean answered() {
        return answered;
    }

    int status() {
        return status;
    }

    /** Method and URL, for the request log. */
    public String line() {
        return method + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery);
    }
}
