// Stand-in for the Google Drive v3 REST server: the files calls the app's Drive repository makes
// (list by name, multipart create, media update, media download), kept in memory per account.
package com.minelix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer {

    private static final Pattern NAME_QUERY = Pattern.compile("name = '((?:[^'\\\\]|\\\\.)*)'");

    private static final class StoredFile {
        final String id;
        final String name;
        byte[] content;

        StoredFile(String id, String name, byte[] content) {
            this.id = id;
            this.name = name;
            this.content = content;
        }
    }

    // Account (the Authorization header) -> file id -> file.
    private final Map<String, Map<String, StoredFile>> accounts = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private DriveServer() {
    }

    /**
     * Starts a new, empty server on a free port of 127.0.0.1 and returns its root URL.
     */
    public static String start() throws IOException {
        DriveServer drive = new DriveServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", drive::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // Any non-null Authorization value is accepted and only selects its own in-memory store,
        // where the real Drive API rejects tokens it cannot verify.
        String account = exchange.getRequestHeaders().getFirst("Authorization");
        if (account == null) {
            send(exchange, 401, error(401, "Login Required"));
            return;
        }
        Map<String, StoredFile> files = accounts.computeIfAbsent(account, key -> new LinkedHashMap<>());

        synchronized (files) {
            if (method.equals("GET") && path.equals("/drive/v3/files")) {
                list(exchange, files, query);
            } else if (method.equals("POST") && path.equals("/upload/drive/v3/files")
                    && "multipart".equals(query.get("uploadType"))) {
                create(exchange, files);
            } else if (method.equals("PATCH") && path.startsWith("/upload/drive/v3/files/")
                    && "media".equals(query.get("uploadType"))) {
                StoredFile file = files.get(path.substring("/upload/drive/v3/files/".length()));
                if (file == null) {
                    send(exchange, 404, error(404, "File not found"));
                    return;
                }
                file.content = readBody(exchange);
                send(exchange, 200, describe(file));
            } else if (method.equals("GET") && path.startsWith("/drive/v3/files/")
                    && "media".equals(query.get("alt"))) {
                StoredFile file = files.get(path.substring("/drive/v3/files/".length()));
                if (file == null) {
                    send(exchange, 404, error(404, "File not found"));
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(exchange, 200, file.content);
            } else {
                // Other Drive calls, such as metadata get, delete or resumable upload, get 404
                // here, while the real API serves them.
                send(exchange, 404, error(404, "Not found: " + method + " " + path));
            }
        }
    }

    private void list(HttpExchange exchange, Map<String, StoredFile> files, Map<String, String> query) throws IOException {
        String name = null;
        if (query.get("q") != null) {
            // Only the first name = '...' clause is used, and other parts of q such as parent or
            // trashed filters are ignored, while the real API applies them all. Every match also
            // comes back in one response, whatever fields or pageSize ask for.
            Matcher matcher = NAME_QUERY.matcher(query.get("q"));
            if (!matcher.find()) {
                send(exchange, 400, error(400, "Unsupported query"));
                return;
            }
            name = matcher.group(1).replaceAll("\\\\(.)", "$1");
        }
        JsonArray found = new JsonArray();
        for (StoredFile file : files.values()) {
            if (name == null || name.equals(file.name)) {
                found.add(describe(file));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("kind", "drive#fileList");
        body.add("files", found);
        send(exchange, 200, body);
    }

    /**
     * multipart/related: the JSON metadata part, then the content part.
     */
    private void create(HttpExchange exchange, Map<String, StoredFile> files) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] body = readBody(exchange);
        byte[][] parts = splitMultipart(body, boundary);
        JsonObject metadata = JsonParser.parseString(new String(parts[0], StandardCharsets.UTF_8)).getAsJsonObject();
        // Only name is read from the metadata, so a mimeType or parents sent there are dropped and
        // describe always reports application/octet-stream, unlike the real API, which keeps them.
        StoredFile file = new StoredFile(String.valueOf(nextId.getAndIncrement()), metadata.get("name").getAsString(), parts[1]);
        files.put(file.id, file);
        send(exchange, 200, describe(file));
    }

    private static byte[][] splitMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[][] parts = new byte[2][];
        int at = indexOf(body, delimiter, 0);
        for (int i = 0; i < 2; i++) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), at) + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII), headersEnd);
            parts[i] = Arrays.copyOfRange(body, headersEnd, next);
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new IllegalArgumentException("Malformed multipart body");
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JsonObject describe(StoredFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", file.id);
        json.addProperty("name", file.name);
        json.addProperty("mimeType", "application/octet-stream");
        return json;
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", inner);
        return json;
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
