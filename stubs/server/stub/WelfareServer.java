package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the welfare server, which is not served: on a free loopback port it answers the
 * welfare list of a user, claims, the book cards and the sign-in from a JSON data file (see
 * stubs/welfare.json). Sign-in stands in for the sign-in service: it answers the data's signIn user.
 */
public class WelfareServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int STATUS_GET = 1;
    private static final int STATUS_RECEIVED = 2;

    private final JsonObject data;
    private final HttpServer http;

    public WelfareServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static JsonObject read(String file) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        JsonElement answer;
        synchronized (data) {
            answer = answer(exchange.getRequestURI().getPath(), query);
        }
        byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to a request, or null to refuse it. */
    private JsonElement answer(String path, Map<String, String> query) {
        String userId = query.getOrDefault("user", "").isEmpty() ? "guest" : query.get("user");
        JsonObject user = data.getAsJsonObject("users").getAsJsonObject(userId);
        switch (path) {
            case "/login":
                String signInId = data.get("signIn").getAsString();
                JsonObject signedIn = data.getAsJsonObject("users").getAsJsonObject(signInId).deepCopy();
                signedIn.addProperty("id", signInId);
                return signedIn;
            case "/welfare/cards":
                JsonObject cards = new JsonObject();
                cards.add("tags", data.get("tags"));
                return cards;
            case "/welfare/list":
                if (user == null) {
                    return null;
                }
                JsonArray welfares = new JsonArray();
                for (JsonElement welfare : data.getAsJsonArray("welfares")) {
                    JsonObject item = welfare.getAsJsonObject().deepCopy();
                    item.add("status", user.getAsJsonObject("status").get(item.get("welfare").getAsString()));
                    welfares.add(item);
                }
                LocalDateTime now = LocalDateTime.now();
                JsonObject list = new JsonObject();
                list.add("welfares", welfares);
                list.addProperty("userCreateDate", now.minusDays(user.get("createdDaysAgo").getAsInt()).format(TIME));
                list.addProperty("nowTime", now.format(TIME));
                return list;
            case "/welfare/take":
                String welfareId = query.get("welfare");
                JsonObject status = user == null ? null : user.getAsJsonObject("status");
                if (status == null || !status.has(welfareId) || status.get(welfareId).getAsInt() != STATUS_GET) {
                    return null;
                }
                status.addProperty(welfareId, STATUS_RECEIVED);
                for (JsonElement welfare : data.getAsJsonArray("welfares")) {
                    if (welfare.getAsJsonObject().get("welfare").getAsString().equals(welfareId)) {
                        return welfare;
                    }
                }
                return null;
            default:
                return null;
        }
    }
}
