package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server for the two outside services that can't be had here, answering from a folder
 * of .mp3 files on 127.0.0.1:
 * GET /youtube/v3/search?q=..&maxResults=..&pageToken=.. (the video site's Data API v3 search:
 * the files whose names hold every word of q, in name order, one page at a time; it ignores
 * fields, type and videoCategoryId), and GET /get/&lt;id&gt; (the download service: the file,
 * named in Content-Disposition, or 404).
 * Run alone: java standin.StandInServer &lt;port&gt; &lt;folder&gt;
 */
public class StandInServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server on 127.0.0.1:" + args[0] + " over " + args[1]);
    }

    /** Starts the server on 127.0.0.1 at port (0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/youtube/v3/search", exchange -> search(exchange, folder));
        server.createContext("/get/", exchange -> get(exchange, folder));
        server.start();
        return server;
    }

    /** A URL-safe id for a file name. */
    public static String idOf(String name) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(name.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> songs(File folder) {
        String[] names = folder.list((dir, name) -> name.endsWith(".mp3"));
        List<String> songs = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        songs.sort(null);
        return songs;
    }

    private static void search(HttpExchange exchange, File folder) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            // The key parameter is never checked, where the real API refuses a request with no key
            // or token.
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> found = new ArrayList<>();
        for (String name : songs(folder)) {
            boolean all = true;
            for (String word : params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+")) {
                all &= name.toLowerCase(Locale.ROOT).contains(word);
            }
            if (all) {
                found.add(name);
            }
        }
        // No upper bound, and 0 or less becomes 1, where the real API takes 0 to 50; the default 5
        // matches it.
        int max = Math.max(1, Integer.parseInt(params.getOrDefault("maxResults", "5")));
        // Tokens here are plain offsets, not the real API's opaque strings, and one that isn't a
        // number throws instead of getting an error reply.
        int start = Integer.parseInt(params.getOrDefault("pageToken", "0"));
        // Items hold only id.videoId and snippet.title, without kind, etag, pageInfo or
        // thumbnails.
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (int i = start; i < Math.min(start + max, found.size()); i++) {
            String name = found.get(i);
            json.append(i > start ? "," : "").append("{\"id\":{\"videoId\":").append(quote(idOf(name)))
                    .append("},\"snippet\":{\"title\":").append(quote(name.substring(0, name.length() - 4))).append("}}");
        }
        json.append("]");
        if (start + max < found.size()) {
            json.append(",\"nextPageToken\":\"").append(start + max).append("\"");
        }
        if (start > 0) {
            json.append(",\"prevPageToken\":\"").append(Math.max(0, start - max)).append("\"");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.append("}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void get(HttpExchange exchange, File folder) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/get/".length());
        for (String name : songs(folder)) {
            if (idOf(name).equals(id)) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
                send(exchange, 200, Files.readAllBytes(new File(folder, name).toPath()));
                return;
            }
        }
        send(exchange, 404, new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
