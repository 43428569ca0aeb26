// Stand-in for the site's server: serves the zalverel-api plugin endpoints from the JSON files of a data folder.
package stubsite;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints (under /zalverel-api): GET /settings, /version, /menu, /posts?category=SLUG&page=N,
 * /search?q=WORDS&page=N, /post?id=N (html), /pages/ID (html); POST /login (form username, password).
 * GET /images/NAME serves the files of the data folder's images/ folder.
 * The data files are read on every request, so edits show at once.
 */
public class SiteServer {
    public static final String PLUGIN_PATH = "/zalverel-api";
    public static final int PAGE_SIZE = 15;

    private final HttpServer server;
    private final File dataDir;

    private SiteServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving dataDir on port (0 = any free port). */
    public static SiteServer start(int port, File dataDir) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
            final SiteServer site = new SiteServer(http, dataDir);
            http.createContext(PLUGIN_PATH, site::handle);
            http.createContext("/images/", site::image);
            http.start();
            return site;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/site-data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        SiteServer site = start(port, dataDir);
        System.out.println("Site serving " + dataDir.getAbsolutePath() + " at http://localhost:" + site.getPort() + PLUGIN_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PLUGIN_PATH.length());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String root = "http://" + (host != null ? host : "localhost:" + getPort());

            if (path.equals("/login")) {
                login(exchange);
            } else if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "application/json", error("Method not allowed"));
            } else if (path.equals("/settings")) {
                send(exchange, 200, "application/json", readJson("settings.json").toString());
            } else if (path.equals("/version")) {
                JsonObject version = new JsonObject();
                version.addProperty("version", readFile("version").trim());
                send(exchange, 200, "application/json", version.toString());
            } else if (path.equals("/menu")) {
                send(exchange, 200, "application/json", menu(root).toString());
            } else if (path.equals("/posts")) {
                String category = query.get("category");
                List<JsonObject> posts = new ArrayList<>();
                for (JsonObject post : allPosts()) {
                    if (category == null || category.isEmpty() || hasCategory(post, category))
                        posts.add(post);
                }
                send(exchange, 200, "application/json", page(posts, query.get("page"), root).toString());
            } else if (path.equals("/search")) {
                String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                List<JsonObject> posts = new ArrayList<>();
                for (JsonObject post : allPosts()) {
                    if (!words[0].isEmpty() && containsAll(text(post, "title") + " " + text(post, "content"), words))
                        posts.add(post);
                }
                send(exchange, 200, "application/json", page(posts, query.get("page"), root).toString());
            } else if (path.equals("/post")) {
                JsonObject post = findById(readJson("posts.json").getAsJsonArray(), "post_id", query.get("id"));
                if (post == null)
                    send(exchange, 404, "application/json", error("No such post"));
                else
                    send(exchange, 200, "text/html", text(post, "content"));
            } else if (path.startsWith("/pages/")) {
                JsonObject page = findById(readJson("pages.json").getAsJsonArray(), "id", path.substring("/pages/".length()));
                if (page == null)
                    send(exchange, 404, "application/json", error("No such page"));
                else
                    send(exchange, 200, "text/html", text(page, "content"));
            } else {
                send(exchange, 404, "application/json", error("Not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", error(String.valueOf(e)));
        }
    }

    /** GET /images/NAME: the file NAME of the data folder's images/ folder, 404 when there is none. */
    private void image(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(new File(dataDir, "images"), name);
        String type = URLConnection.guessContentTypeFromName(name);
        if (file.isFile())
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "application/json", error("No such image"));
    }

    /** The categories, the pages (id, title, absolute url) and the urls. */
    private JsonObject menu(String root) throws IOException {
        JsonArray pages = new JsonArray();
        for (JsonElement element : readJson("pages.json").getAsJsonArray()) {
            JsonObject page = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("id", page.get("id"));
            entry.add("title", page.get("title"));
            entry.addProperty("url", root + PLUGIN_PATH + "/pages/" + page.get("id").getAsInt());
            pages.add(entry);
        }
        JsonArray urls = readJson("urls.json").getAsJsonArray();
        for (JsonElement url : urls) {
            absolute(url.getAsJsonObject(), "url", root);
        }
        JsonObject menu = new JsonObject();
        menu.add("categories", readJson("categories.json"));
        menu.add("pages", pages);
        menu.add("urls", urls);
        return menu;
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "application/json", error("Use POST"));
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        for (JsonElement element : readJson("users.json").getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "username").equals(form.get("username")) && text(user, "password").equals(form.get("password"))) {
                JsonObject result = new JsonObject();
                result.addProperty("username", text(user, "username"));
                result.add("capabilities", user.has("capabilities") ? user.get("capabilities") : new JsonArray());
                send(exchange, 200, "application/json", result.toString());
                return;
            }
        }
        send(exchange, 401, "application/json", error("Wrong username or password"));
    }

    /** All posts, newest first (by "date", then by post_id). */
    private List<JsonObject> allPosts() throws IOException {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : readJson("posts.json").getAsJsonArray()) {
            posts.add(element.getAsJsonObject());
        }
        posts.sort((a, b) -> {
            int byDate = text(b, "date").compareTo(text(a, "date"));
            return byDate != 0 ? byDate : Integer.compare(b.get("post_id").getAsInt(), a.get("post_id").getAsInt());
        });
        return posts;
    }

    /** Page pageParam (1-based; missing or below 1 means 1) of PAGE_SIZE posts, with site urls made absolute. */
    private static JsonArray page(List<JsonObject> posts, String pageParam, String root) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException e) {
            // missing or not a number: the first page
        }
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(posts.size(), page * PAGE_SIZE); i++) {
            JsonObject post = posts.get(i).deepCopy();
            absolute(post, "permalink", root);
            for (String list : new String[]{"images", "videos"}) {
                if (post.has(list) && post.get(list).isJsonArray()) {
                    for (JsonElement item : post.getAsJsonArray(list)) {
                        absolute(item.getAsJsonObject(), "url", root);
                        absolute(item.getAsJsonObject(), "thumbnail", root);
                    }
                }
            }
            result.add(post);
        }
        return result;
    }

    /** A url starting with "/" gets the site root in front. */
    private static void absolute(JsonObject object, String key, String root) {
        String value = text(object, key);
        if (value.startsWith("/"))
            object.addProperty(key, root + value);
    }

    private static boolean hasCategory(JsonObject post, String slug) {
        if (post.has("categories") && post.get("categories").isJsonArray()) {
            for (JsonElement category : post.getAsJsonArray("categories")) {
                if (slug.equals(text(category.getAsJsonObject(), "slug")))
                    return true;
            }
        }
        return false;
    }

    private static boolean containsAll(String text, String[] words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!lower.contains(word))
                return false;
        }
        return true;
    }

    private static JsonObject findById(JsonArray items, String idKey, String id) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(idKey) && item.get(idKey).getAsString().equals(id))
                return item;
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(readFile(name));
    }

    private String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
