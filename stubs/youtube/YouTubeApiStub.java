/*
 * Stand-in for the YouTube Data API v3 and its thumbnail host, which can't be had here. It serves the
 * made-up channels of videos.tsv beside it and computes every answer from that data and the request:
 * /youtube/v3/channels, /youtube/v3/playlistItems and /youtube/v3/search, paged with nextPageToken, a 404
 * with an error body for an unknown id, and thumbnail.png for every thumbnail URL that it hands out.
 * Alone: java stubs/youtube/YouTubeApiStub.java <port> (from the project's folder).
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YouTubeApiStub {

    private record Video(String id, String channelId, String published, String title) {}

    private final Path dir;
    private final Map<String, String> uploads = new HashMap<>();
    private final Map<String, List<Video>> playlists = new HashMap<>();
    private HttpServer server;

    public YouTubeApiStub(Path dir) throws IOException {
        this.dir = dir;
        List<Video> videos = null;
        String channelId = null;
        for (String line : Files.readAllLines(dir.resolve("videos.tsv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f[0].equals("channel")) {
                channelId = f[1];
                uploads.put(channelId, f[2]);
                playlists.put(f[2], videos = new ArrayList<>());
            } else {
                videos.add(new Video(f[0], channelId, f[1], f[2]));
            }
        }
    }

    /** Listens on the loopback port given, or a free one for 0, and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new YouTubeApiStub(Path.of("stubs", "youtube")).start(Integer.parseInt(args[0]));
        System.out.println("YouTube API stand-in on http://127.0.0.1:" + port);
    }

    /**
     * Neither key nor part is read, so requests are answered without the API key that the YouTube
     * Data API requires, and the same fields come back whatever part asks for, where YouTube
     * rejects a request that has no part.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String thumbnails = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/vi/";
        switch (path) {
            case "/youtube/v3/channels" -> {
                String playlist = uploads.get(query.get("id"));
                // An unknown channel id gets a 404 channelNotFound here, while the real
                // channels.list answers 200 with no items.
                if (playlist == null) {
                    error(exchange, 404, "channelNotFound");
                } else {
                    send(exchange, 200, "application/json", "{\"kind\":\"youtube#channelListResponse\",\"items\":[{\"kind\":\"youtube#channel\",\"id\":"
                            + text(query.get("id")) + ",\"contentDetails\":{\"relatedPlaylists\":{\"uploads\":" + text(playlist) + "}}}]}");
                }
            }
            case "/youtube/v3/playlistItems" -> {
                List<Video> videos = playlists.get(query.get("playlistId"));
                if (videos == null) error(exchange, 404, "playlistNotFound");
                else page(exchange, query, videos, "youtube#playlistItemListResponse", false, thumbnails);
            }
            case "/youtube/v3/search" -> {
                List<Video> videos = playlists.get(uploads.get(query.get("channelId")));
                if (videos == null) {
                    error(exchange, 404, "channelNotFound");
                    return;
                }
                List<Video> found = new ArrayList<>();
                String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+");
                for (Video video : videos) {
                    boolean all = true;
                    for (String word : words) all &= video.title().toLowerCase(Locale.ROOT).contains(word);
                    if (all) found.add(video);
                }
                // Without order=date the matches keep the file's order, whereas YouTube search
                // orders by relevance by default.
                if ("date".equals(query.get("order"))) found.sort(Comparator.comparing(Video::published).reversed());
                page(exchange, query, found, "youtube#searchListResponse", true, thumbnails);
            }
            default -> {
                // Any other path, /youtube/v3/videos among them, gets a 404 here, although the
                // real API serves videos.list at that path.
                if (path.startsWith("/vi/")) send(exchange, 200, "image/png", Files.readAllBytes(dir.resolve("thumbnail.png")));
                else error(exchange, 404, "notFound");
            }
        }
    }

    /** One page of items: maxResults (5 by default, 50 at most) from the offset that pageToken names. */
    private void page(HttpExchange exchange, Map<String, String> query, List<Video> videos, String kind, boolean search,
                      String thumbnails) throws IOException {
        int from;
        int size;
        try {
            from = Integer.parseInt(query.getOrDefault("pageToken", "P0").substring(1));
            size = Math.min(50, Math.max(0, Integer.parseInt(query.getOrDefault("maxResults", "5"))));
            if (from < 0) throw new NumberFormatException();
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            error(exchange, 400, "invalidParameter");
            return;
        }
        StringBuilder json = new StringBuilder("{\"kind\":\"" + kind + "\"");
        int to = Math.min(videos.size(), from + size);
        if (to < videos.size()) json.append(",\"nextPageToken\":\"P").append(to).append('"');
        json.append(",\"pageInfo\":{\"totalResults\":").append(videos.size()).append(",\"resultsPerPage\":").append(size).append("},\"items\":[");
        for (int i = from; i < to; i++) {
            Video video = videos.get(i);
            String thumbnail = thumbnails + video.id();
            json.append(i > from ? "," : "").append(search
                    ? "{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":" + text(video.id()) + "},"
                    : "{\"kind\":\"youtube#playlistItem\",")
                .append("\"snippet\":{\"publishedAt\":").append(text(video.published()))
                .append(",\"channelId\":").append(text(video.channelId()))
                .append(",\"title\":").append(text(video.title()))
                .append(",\"thumbnails\":{\"default\":{\"url\":").append(text(thumbnail + "/default.png")).append(",\"width\":120,\"height\":90}")
                .append(",\"medium\":{\"url\":").append(text(thumbnail + "/mqdefault.png")).append(",\"width\":320,\"height\":180}}")
                .append(search ? "" : ",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":" + text(video.id()) + "}")
                .append("}}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString());
    }

    private static void error(HttpExchange exchange, int code, String reason) throws IOException {
        send(exchange, code, "application/json", "{\"error\":{\"code\":" + code + ",\"message\":" + text(reason)
                + ",\"errors\":[{\"reason\":" + text(reason) + "}]}}");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON string. */
    private static String text(String value) {
        if (value == null) return "null";
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
