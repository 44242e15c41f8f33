// Stand-in for the site's WordPress "bp4a-api/v2" JSON API, which can't be had here. Every answer
// is computed from a data file (stubs/site-data.json by default): paging, filtering, search,
// featured posts, look-ups by id and new comments. It serves HTTPS on 443 with the key made by
// stubs/make-certificate.sh, and plain HTTP on 80 for the one image URL the app writes with http.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every request from one JSON object loaded from a data file. Image paths get a generated
 * PNG and other non-API paths a small HTML page; API paths must carry the Basic credentials built
 * from api_user and api_password before answer routes them by their first segment. List routes
 * filter posts(), page them by page_size and shape each post with listItem; single-post and
 * comment routes look posts up by id with find. Posted comments are added to the loaded object
 * itself, so later reads from the same instance see them.
 */
public class StubApiServer {
    /**
     * The path after this prefix is split on slashes: "/wp-json/bp4a-api/v2/category/5/2" gives
     * the parts category, 5 and 2.
     */
    private static final String API = "/wp-json/bp4a-api/v2/";

    /**
     * Parsed once; addComment changes it in place.
     */
    private final JSONObject data;
    /**
     * The exact header value required; any other value, or none, gets 401.
     */
    private final String authorization;

    public StubApiServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        String credentials = data.getString("api_user") + ":" + data.getString("api_password");
        // For user "a" and password "b" this is "Basic " followed by the Base64 of "a:b".
        authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts both servers, or, when this JVM already runs them (each Robolectric sandbox loads this
     * class anew), has them answer from this data. The key store is the JVM's trust store too.
     */
    public StubApiServer start() throws Exception {
        // System properties are shared by the whole JVM, unlike static fields, which each class
        // loader has anew, so a later instance finds the servers an earlier one started.
        HttpServer[] running = (HttpServer[]) System.getProperties().get("stubserver.servers");
        if (running != null) {
            for (HttpServer server : running) {
                // Replaces the earlier instance's handler, so every later request is answered from
                // this instance's data.
                server.removeContext("/");
                server.createContext("/", this::handle);
            }
            return this;
        }
        // The stub.keystore property must name the key store; when it is unset the path is null
        // and opening it throws.
        String keyStorePath = System.getProperty("stub.keystore");
        // One password serves both the trust store and this key store, "changeit" when none is
        // set.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; only the server key is
        // supplied.
        ssl.init(keys.getKeyManagers(), null, null);

        // Both servers listen on the loopback address only; a backlog of 0 takes the system
        // default.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.start();
        // Recorded only after both servers have started, so a failed start leaves nothing for
        // later instances to reuse.
        System.getProperties().put("stubserver.servers", new HttpServer[] {https, http});
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The raw path keeps escapes until after the split, so an encoded slash in a search
            // term stays inside its own segment.
            String path = exchange.getRequestURI().getRawPath(); 
            String lower = path.toLowerCase(Locale.ROOT);
            // Image requests are matched by extension alone and come first, so they need no
            // credentials, even under the API prefix.
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                send(exchange, 200, "image/png", image(path));
            } else if (!path.startsWith(API)) {
                send(exchange, 200, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                sendJson(exchange, 401, error("rest_forbidden", "Sorry, you are not allowed to do that."));
            } else if (data.has("error")) {
                sendJson(exchange, 200, new JSONObject().put("error", data.getString("error")));
            } else {
                String[] parts = path.substring(API.length()).split("/");
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = URLDecoder.decode(parts[i], "UTF-8");
                }
                JSONObject answer = answer(exchange, parts);
                if (answer == null) {
                    sendJson(exchange, 404, error("rest_no_route", "No route was found matching the URL and request method."));
                } else {
                    // No code gives 200, a code starting with rest_comment gives 400 and any other
                    // code 404; rest_comment_closed is 400, rest_post_invalid_id is 404.
                    sendJson(exchange, !answer.has("code") ? 200 : answer.getString("code").startsWith("rest_comment") ? 400 : 404, answer);
                }
            }
        } catch (Exception e) {
            // Any exception, including a JSONException from a key missing in the data, becomes a
            // 500 whose body is the exception text.
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(HttpExchange exchange, String[] p) throws JSONException, IOException {
        String route = p[0];
        // Whenever there is more than one part, the last is read as the page: "latest/3" is page
        // 3, "latest" page 1. Routes that take an id ignore it.
        int page = p.length > 1 ? pageNumber(p[p.length - 1]) : 1;
        switch (route) {
            case "categories":
                // In org.json a null value removes the key, so featured_categories is left out
                // when the data has none.
                return new JSONObject().put("categories", data.getJSONArray("categories"))
                        .put("featured_categories", categories(data.optJSONArray("featured_categories")))
                        .put("custom_menu", data.has("custom_menu") ? data.get("custom_menu") : JSONObject.NULL)
                        .put("menu_mode", data.getString("menu_mode"));
            case "latest":
                return list(null, null, page);
            case "category":
            case "author":
            case "post_tag":
            case "taxonomy":
            case "search":
                // These routes need both a value and a page, as in "search/foo/1"; with fewer
                // parts the answer is null, giving 404 rest_no_route.
                return p.length < 3 ? null : list(route, p[1], page);
            case "featured":
                // Every featured post, unpaged, each with its author's display name added.
                JSONArray featured = new JSONArray();
                for (JSONObject post : posts()) {
                    if (post.optBoolean("featured")) {
                        featured.put(listItem(post).put("author", author(post).getString("author")));
                    }
                }
                return new JSONObject().put("total_items", featured.length()).put("feed", featured);
            case "featured_category":
                JSONObject category = find(data.getJSONArray("categories"), "term_id", p[1]);
                if (category == null) {
                    return error("rest_invalid_category", "Invalid category ID.");
                }
                JSONArray feed = new JSONArray();
                for (JSONObject post : posts()) {
                    if (matches(post, "category", p[1])) {
                        feed.put(listItem(post));
                    }
                }
                // An empty feed is sent as JSON null, as list and comments do.
                return new JSONObject().put("category", category.getString("name")).put("feed", feed.length() == 0 ? JSONObject.NULL : feed);
            case "post":
                JSONObject post = find(data.getJSONArray("posts"), "id", p[1]);
                return post == null ? error("rest_post_invalid_id", "Invalid post ID.") : fullPost(post);
            case "authors":
                JSONArray authors = new JSONArray();
                for (int i = 0; i < data.getJSONArray("authors").length(); i++) {
                    // Copied through its text so that adding num_of_posts leaves the data
                    // unchanged.
                    JSONObject author = new JSONObject(data.getJSONArray("authors").getJSONObject(i).toString());
                    int count = 0;
                    for (JSONObject candidate : posts()) {
                        count += matches(candidate, "author", author.getString("ID")) ? 1 : 0;
                    }
                    // The count covers posts() only, so pages are left out, and it is sent as a
                    // string.
                    authors.put(author.put("num_of_posts", String.valueOf(count)));
                }
                return new JSONObject().put("feed", authors);
            case "comments":
                JSONObject commented = find(data.getJSONArray("posts"), "id", p[1]);
                if (commented == null) {
                    return error("rest_post_invalid_id", "Invalid post ID.");
                }
                // POST adds a comment; any other method reads the list.
                if ("POST".equals(exchange.getRequestMethod())) {
                    return addComment(commented, exchange.getRequestBody());
                }
                JSONArray comments = commented.optJSONArray("comments");
                return new JSONObject().put("feed", comments == null || comments.length() == 0 ? JSONObject.NULL : comments);
            default:
                return null;
        }
    }

    /** A page of the posts that match the filter; a null filter takes every post. */
    private JSONObject list(String filter, String value, int page) throws JSONException {
        JSONArray matching = new JSONArray();
        for (JSONObject post : posts()) {
            if (filter == null || matches(post, filter, value)) {
                matching.put(post);
            }
        }
        int pageSize = data.getInt("page_size");
        // Rounds up: 7 matching posts with a page size of 3 give (7 + 2) / 3 = 3 pages. A page
        // size of 0 divides by zero and yields a 500.
        int totalPages = (matching.length() + pageSize - 1) / pageSize;
        JSONArray feed = new JSONArray();
        // Page 3 of that example covers index 6 only; a page past the last one gives an empty
        // feed, sent as null.
        for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, matching.length()); i++) {
            // List entries also carry the description, which listItem leaves out.
            feed.put(listItem(matching.getJSONObject(i)).put("description", matching.getJSONObject(i).getString("description")));
        }
        return new JSONObject().put("total_pages", totalPages).put("feed", feed.length() == 0 ? JSONObject.NULL : feed);
    }

    private boolean matches(JSONObject post, String filter, String value) throws JSONException {
        switch (filter) {
            case "category":
                return post.getString("category").equals(value);
            case "author":
                return post.getString("author").equals(value);
            case "search":
                // Case-insensitive substring search over title and body: "Title" matches a post
                // named "title match".
                String query = value.toLowerCase(Locale.ROOT);
                return post.getString("name").toLowerCase(Locale.ROOT).contains(query)
                        || post.getString("story_content").toLowerCase(Locale.ROOT).contains(query);
            default: // post_tag, taxonomy: the post's list of term ids
                // A post without this list matches no term.
                JSONArray terms = post.optJSONArray(filter);
                for (int i = 0; terms != null && i < terms.length(); i++) {
                    if (terms.getString(i).equals(value)) {
                        return true;
                    }
                }
                return false;
        }
    }

    /** Published posts, newest first; pages are reached only by id. */
    private java.util.List<JSONObject> posts() throws JSONException {
        java.util.List<JSONObject> posts = new java.util.ArrayList<>();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            // Only type "page" is left out; a post with no type reads as "" and is kept.
            if (!"page".equals(all.getJSONObject(i).optString("type"))) {
                posts.add(all.getJSONObject(i));
            }
        }
        // Missing or non-numeric stamps read as 0 and sort last; List.sort is stable, so equal
        // stamps keep their data order.
        posts.sort((a, b) -> Long.compare(b.optLong("timeStamp"), a.optLong("timeStamp")));
        return posts;
    }

    private JSONObject listItem(JSONObject post) throws JSONException {
        // An unknown category id gives an empty category name rather than an error.
        JSONObject category = find(data.getJSONArray("categories"), "term_id", post.optString("category"));
        // author(post) is null when the author id is not listed, and reading it then fails with a
        // 500. is_protected is true when the password is non-empty; a missing password reads as
        // "".
        return new JSONObject().put("id", post.getInt("id")).put("name", post.getString("name"))
                .put("category", category == null ? "" : category.getString("name"))
                .put("image", post.getString("image")).put("image_big", post.getString("image_big"))
                .put("profilePic", author(post).getString("avatar")).put("timeStamp", post.getString("timeStamp"))
                .put("url", post.getString("url")).put("is_protected", !post.optString("password").isEmpty())
                .put("post_password", post.optString("password"));
    }

    private JSONObject fullPost(JSONObject post) throws JSONException {
        JSONArray comments = post.optJSONArray("comments");
        // Starts from the list form and overrides image with a leading slash, replaces the comment
        // list by its count and turns comments_open into "yes" or "no".
        return listItem(post).put("description", post.optString("description"))
                .put("story_content", post.getString("story_content"))
                .put("author", author(post).getString("author"))
                .put("image", "/" + post.getString("image"))
                .put("comments", comments == null ? 0 : comments.length())
                .put("can_comment", post.optBoolean("comments_open") ? "yes" : "no");
    }

    private JSONObject addComment(JSONObject post, InputStream body) throws JSONException, IOException {
        // The body is parsed before any check, so a body that is not JSON gives a 500 even when
        // comments are closed.
        JSONObject sent = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        if (!post.optBoolean("comments_open")) {
            return error("rest_comment_closed", "Sorry, comments are closed for this item.");
        }
        // Whitespace-only content counts as empty.
        if (sent.optString("content").trim().isEmpty()) {
            return error("rest_comment_content_invalid", "Invalid comment content.");
        }
        // A missing author becomes "Anonymous"; the time stamp is the current time in
        // milliseconds, as a string.
        JSONObject comment = new JSONObject().put("author", sent.optString("author", "Anonymous"))
                .put("content", sent.getString("content"))
                .put("timeStamp", String.valueOf(System.currentTimeMillis())).put("profilePic", JSONObject.NULL);
        // Both servers can call handle on their own threads, so the check and the append happen
        // under one lock.
        synchronized (data) {
            if (!post.has("comments")) {
                post.put("comments", new JSONArray());
            }
            post.getJSONArray("comments").put(comment);
        }
        return new JSONObject().put("status", "ok");
    }

    private JSONObject author(JSONObject post) throws JSONException {
        return find(data.getJSONArray("authors"), "ID", post.getString("author"));
    }

    private JSONArray categories(JSONArray ids) throws JSONException {
        if (ids == null) {
            return null;
        }
        JSONArray categories = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            categories.put(find(data.getJSONArray("categories"), "term_id", ids.getString(i)));
        }
        return categories;
    }

    /**
     * Returns the first element whose value under key equals value, or null when none does.
     */
    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static int pageNumber(String text) {
        try {
            // Values below 1 become 1 and non-numbers give 1, so paging never starts before the
            // first post.
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** A solid image whose colour follows its path, so each post's image looks different. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, giving 256 possible hues; the same
        // path always gets the same colour.
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The whole body is in memory, so its length is sent up front; an empty body passes 0,
        // which HttpExchange treats as a chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
