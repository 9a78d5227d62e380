// A stand-in for the YouTube Data API v3 and YouTube's search-suggestion service, not the real service.
// It serves a fixed catalog (stubs/catalog.json) on 127.0.0.1 only, for tests and the app's start command.
package com.lanlevio.moviestube.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class YouTubeStub {
    private final Map<String, JSONObject> videos;
    private final String base;

    private YouTubeStub(HttpServer server, Map<String, JSONObject> videos) {
        this.videos = videos;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static YouTubeStub start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        Map<String, JSONObject> videos = new LinkedHashMap<String, JSONObject>();
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), StandardCharsets.UTF_8);
            JSONArray list = new JSONObject(text).getJSONArray("videos");
            for (int i = 0; i < list.length(); i++) {
                JSONObject v = list.getJSONObject(i);
                videos.put(v.getString("id"), v);
            }
        } catch (JSONException e) {
            throw new IOException("bad stubs/catalog.json: " + e.getMessage(), e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final YouTubeStub stub = new YouTubeStub(server, videos);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                stub.handle(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return stub;
    }

    public String apiBase() {
        return base + "/youtube/v3";
    }

    public String suggestBase() {
        return base;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 404, "application/json; charset=UTF-8", error(404, "Not found"));
                return;
            }
            Map<String, String> q;
            try {
                q = query(ex.getRequestURI().getRawQuery());
            } catch (IllegalArgumentException e) {
                send(ex, 400, "application/json; charset=UTF-8", error(400, "Bad query: " + e.getMessage()));
                return;
            }
            try {
                if ("/youtube/v3/search".equals(path)) {
                    json(ex, search(q).toString());
                } else if ("/youtube/v3/videos".equals(path)) {
                    json(ex, videoList(q).toString());
                } else if ("/complete/search".equals(path)) {
                    json(ex, suggest(q).toString());
                } else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
                    String[] parts = path.split("/");
                    if (parts.length == 4 && videos.containsKey(parts[2])) {
                        send(ex, 200, "image/png", png(parts[2]));
                    } else {
                        send(ex, 404, "application/json; charset=UTF-8", error(404, "Not found"));
                    }
                } else {
                    send(ex, 404, "application/json; charset=UTF-8", error(404, "Not found"));
                }
            } catch (NumberFormatException e) {
                send(ex, 400, "application/json; charset=UTF-8", error(400, "Invalid number: " + e.getMessage()));
            } catch (JSONException e) {
                send(ex, 400, "application/json; charset=UTF-8", error(400, e.getMessage()));
            }
        } finally {
            ex.close();
        }
    }

    /**
     * The real YouTube Data API requires a part parameter and a valid API key. This stub ignores
     * both, so a request without a key still succeeds.
     */
    private JSONObject search(Map<String, String> q) throws JSONException {
        String text = q.containsKey("q") ? q.get("q").toLowerCase().trim() : "";
        String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
        String duration = q.containsKey("videoDuration") ? q.get("videoDuration") : "any";
        int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults").trim()) : 5;
        if (max < 0) throw new NumberFormatException("maxResults must not be negative");
        max = Math.min(max, 50);
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject v : videos.values()) {
            String hay = (v.getString("title") + " " + v.getString("tags")).toLowerCase();
            boolean ok = true;
            for (String w : words) ok &= hay.contains(w);
            int s = v.getInt("seconds");
            if ("long".equals(duration)) ok &= s > 1200;
            else if ("medium".equals(duration)) ok &= s >= 240 && s <= 1200;
            else if ("short".equals(duration)) ok &= s < 240;
            if (ok) hits.add(v);
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < hits.size() && i < max; i++) {
            JSONObject v = hits.get(i);
            String id = v.getString("id");
            JSONObject thumbs = new JSONObject();
            for (String n : new String[] {"default", "medium", "high"}) {
                // Thumbnail URLs point back at this server and serve a small solid-color PNG,
                // where the real API links to JPEG images on YouTube's image host.
                thumbs.put(n, new JSONObject().put("url", base + "/thumb/" + id + "/" + n + ".png"));
            }
            JSONObject snippet = new JSONObject()
                    .put("publishedAt", v.getString("published"))
                    .put("channelTitle", v.getString("channel"))
                    .put("title", v.getString("title"))
                    .put("description", v.getString("title") + " from " + v.getString("channel") + ".")
                    .put("thumbnails", thumbs);
            items.put(new JSONObject()
                    .put("kind", "youtube#searchResult")
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", id))
                    .put("snippet", snippet));
        }
        return new JSONObject()
                .put("kind", "youtube#searchListResponse")
                .put("pageInfo", new JSONObject().put("totalResults", hits.size()).put("resultsPerPage", max))
                .put("items", items);
    }

    private JSONObject videoList(Map<String, String> q) throws JSONException {
        JSONArray items = new JSONArray();
        String ids = q.containsKey("id") ? q.get("id") : "";
        for (String id : ids.split(",")) {
            JSONObject v = videos.get(id.trim());
            if (v == null) continue;
            long views = v.getLong("views");
            // likeCount is derived here as views / 40, not reported as a real like count.
            items.put(new JSONObject()
                    .put("kind", "youtube#video")
                    .put("id", v.getString("id"))
                    .put("contentDetails", new JSONObject().put("duration", iso(v.getInt("seconds"))))
                    .put("statistics", new JSONObject()
                            .put("viewCount", String.valueOf(views))
                            .put("likeCount", String.valueOf(views / 40))));
        }
        return new JSONObject().put("kind", "youtube#videoListResponse").put("items", items);
    }

    private JSONArray suggest(Map<String, String> q) throws JSONException {
        String text = q.containsKey("q") ? q.get("q") : "";
        String needle = text.toLowerCase().trim();
        JSONArray list = new JSONArray();
        if (!needle.isEmpty()) {
            for (JSONObject v : videos.values()) {
                String title = v.getString("title").toLowerCase();
                if (title.contains(needle) && list.length() < 10) list.put(new JSONArray().put(title).put(0));
            }
        }
        return new JSONArray().put(text).put(list);
    }

    private static String iso(int seconds) {
        if (seconds <= 0) return "PT0S";
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return "PT" + (h > 0 ? h + "H" : "") + (m > 0 ? m + "M" : "") + (s > 0 ? s + "S" : "");
    }

    private static byte[] png(String id) throws IOException {
        BufferedImage img = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        int rgb = id.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 18; y++) {
            for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return map;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static byte[] error(int code, String message) {
        try {
            JSONObject e = new JSONObject().put("code", code).put("message", message);
            return new JSONObject().put("error", e).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
