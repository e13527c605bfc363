// Stand-in for the 2FA guide API server: serves the guides in guides.json beside this file, on 127.0.0.1, to requests signed as HMACSigner signs them.
package com.minelix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * GET /authenticators lists the guides; POST /authenticators with {"account_name","id"} gives the
 * steps of the guide whose lowercased title is id. X-Signature must be the HMAC-SHA256 hex, under
 * the key, of X-Timestamp (GET) or of the body followed by X-Timestamp (POST). Images named
 * images/circle-rrggbb.png or images/square-rrggbb.png are drawn on request.
 */
public final class GuideServer {
    static final File DATA = new File("stubs/com/minelix/standin/guides.json");
    private static final Pattern IMAGE = Pattern.compile("/images/(circle|square)-([0-9a-f]{6})\\.png");

    private GuideServer() {
    }

    /** Starts a server on a free port and returns its root URL, "http://127.0.0.1:port/". */
    public static String start(String key) throws IOException {
        JsonArray guides = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/authenticators", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
            String signature = exchange.getRequestHeaders().getFirst("X-Signature");
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("POST")) {
                reply(exchange, 405, failure("method not allowed"));
            } else if (timestamp == null || signature == null
                    || !signatureMatches(key, method.equals("GET") ? timestamp : body + timestamp, signature)) {
                reply(exchange, 401, failure("bad signature"));
            } else if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonElement guide : guides) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("logo", root + guide.getAsJsonObject().get("logo").getAsString());
                    entry.addProperty("title", guide.getAsJsonObject().get("title").getAsString());
                    entry.addProperty("website", guide.getAsJsonObject().get("website").getAsString());
                    list.add(entry);
                }
                reply(exchange, 200, success(list));
            } else {
                JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("id");
                JsonObject found = null;
                for (JsonElement guide : guides) {
                    if (id != null && guide.getAsJsonObject().get("title").getAsString().toLowerCase().equals(id.getAsString())) {
                        found = guide.getAsJsonObject();
                    }
                }
                if (found == null) {
                    reply(exchange, 404, failure("no guide"));
                    return;
                }
                JsonArray steps = new JsonArray();
                for (JsonElement step : found.getAsJsonArray("steps")) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("title", found.get("title").getAsString());
                    entry.addProperty("step_title", step.getAsJsonObject().get("step_title").getAsString());
                    entry.addProperty("sub_title", step.getAsJsonObject().get("sub_title").getAsString());
                    entry.addProperty("images", step.getAsJsonObject().has("image") ? root + step.getAsJsonObject().get("image").getAsString() : "");
                    steps.add(entry);
                }
                reply(exchange, 200, success(steps));
            }
        });
        server.createContext("/images/", exchange -> {
            Matcher name = IMAGE.matcher(exchange.getRequestURI().getPath());
            if (!name.matches()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(Integer.parseInt(name.group(2), 16)));
            if (name.group(1).equals("circle")) {
                graphics.fillOval(0, 0, 240, 240);
            } else {
                graphics.fillRect(0, 0, 240, 240);
            }
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        return root;
    }

    private static boolean signatureMatches(String key, String signed, String signature) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject success(JsonArray data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
