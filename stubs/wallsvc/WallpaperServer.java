// Stand-in for the app's wallpaper and theme server (http://wallsvc.example/Applocker/...), which
// cannot be had. It lists the wallpapers in wallpapers/ (files named wall_*.png) and the themes in
// themes.json (one theme object per line; t_banner names an image in wallpapers/), page by page, in
// the JSON that OnlineWallpaperFragment and OnlineThemeFragment parse, and serves those images.
// JDK only, so it also runs without a build: java stubs/wallsvc/WallpaperServer.java [port] [dataDir]
package wallsvc;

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
import java.util.List;

public class WallpaperServer {

    static final String API = "/Applocker/index.php/api_applocker/";
    static final String IMAGES = "/Applocker/wallpapers/";
    static final int PAGE_SIZE = 4;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        // Launched from source, the data folder defaults to the folder of this file.
        String source = System.getProperty("jdk.launcher.sourcefile");
        String dir = source != null ? new File(source).getAbsoluteFile().getParent() : "stubs/wallsvc";
        File dataDir = new File(args.length > 1 ? args[1] : System.getProperty("wallsvc.dir", dir));
        start(port, dataDir);
        System.out.println("wallsvc: serving " + dataDir.getAbsolutePath() + " on port " + port);
    }

    /** Starts the server in this process; the caller stops it with stop(0). */
    public static HttpServer start(int port, final File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(API + "list_bg_img", ex -> {
            String[] names = new File(dataDir, "wallpapers").list((d, name) -> name.startsWith("wall_"));
            Arrays.sort(names);
            List<String> items = new ArrayList<>();
            for (String name : names) {
                items.add("{\"url\":\"" + imageBase(ex) + name + "\"}");
            }
            sendPage(ex, "wallpaperList", items);
        });
        server.createContext(API + "list_theme", ex -> {
            List<String> items = new ArrayList<>();
            for (String line : Files.readAllLines(new File(dataDir, "themes.json").toPath())) {
                line = line.trim();
                if (line.startsWith("{")) {
                    line = line.endsWith(",") ? line.substring(0, line.length() - 1) : line;
                    items.add(line.replace("\"t_banner\":\"", "\"t_banner\":\"" + imageBase(ex)));
                }
            }
            sendPage(ex, "listInfo", items);
        });
        server.createContext(IMAGES, ex -> {
            String name = ex.getRequestURI().getPath().substring(IMAGES.length());
            File file = new File(new File(dataDir, "wallpapers"), name);
            if (name.contains("/") || !file.isFile()) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        return server;
    }

    /** Image URLs name the host the client asked for, so they also work on another port. */
    static String imageBase(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + IMAGES;
    }

    /**
     * Answers page page_no (1 = first, as the app counts) of the items. Past the end it answers
     * status_code 0, which the app takes as nothing to add.
     */
    static void sendPage(HttpExchange ex, String key, List<String> items) throws IOException {
        int page = 1;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.startsWith("page_no=")) {
                page = Integer.parseInt(URLDecoder.decode(pair.substring(8), "UTF-8").trim());
            }
        }
        int from = (page - 1) * PAGE_SIZE;
        boolean found = from >= 0 && from < items.size();
        List<String> pageItems = found ? items.subList(from, Math.min(from + PAGE_SIZE, items.size()))
                : new ArrayList<String>();
        String json = "{\"status_code\":" + (found ? 1 : 0) + ",\"" + key + "\":["
                + String.join(",", pageItems) + "]}";
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
