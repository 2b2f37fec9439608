package leancloud;

import android.app.Application;

import cn.leancloud.core.PaasClient;

import com.branerex.panocamera.base.MyApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import util.PreferenceStore;

/**
 * Stands in for the LeanCloud storage server that the LeanCloud SDK (cn.leancloud:storage-core)
 * talks to: an HTTP server on this machine's loopback answering the SDK's REST calls for
 * objects, POST /1.1/classes/{class} (create), PUT /1.1/classes/{class}/{id} (update) and
 * GET /1.1/classes/{class}?where=...&limit=n (query; fields equal to the values in where).
 * Objects are kept in memory, each with a generated 24-hex-digit object id.
 */
public class LeanCloudServer {

    private static LeanCloudServer running;

    private final HttpServer server;
    private final Map<String, List<JsonObject>> classes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private LeanCloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/1.1/classes/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free loopback port, once; later calls return the same server.
     */
    public static synchronized LeanCloudServer start() throws IOException {
        if (running == null) {
            running = new LeanCloudServer();
        }
        return running;
    }

    /**
     * Starts the server and starts the app again with its server setting pointing here. The SDK
     * builds its client once a process, so the one it built is dropped first.
     */
    public static LeanCloudServer startFor(Application app) throws ReflectiveOperationException, IOException {
        LeanCloudServer server = start();
        PreferenceStore.putString(MyApplication.SERVER_URL, server.url());
        for (String client : new String[] {"apiService", "storageClient"}) {
            Field field = PaasClient.class.getDeclaredField(client);
            field.setAccessible(true);
            field.set(null, null);
        }
        app.onCreate();
        return server;
    }

    /**
     * The address to give the SDK as its server.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized JsonObject create(String className, JsonObject fields) {
        JsonObject object = fields.deepCopy();
        String now = now();
        object.addProperty("objectId", String.format("%08x%016x", System.currentTimeMillis() / 1000, random.nextLong()));
        object.addProperty("createdAt", now);
        object.addProperty("updatedAt", now);
        classes.computeIfAbsent(className, name -> new ArrayList<>()).add(object);
        return object.deepCopy();
    }

    /**
     * Sets the given fields of an object; null when the class has no object of that id.
     */
    public synchronized JsonObject update(String className, String objectId, JsonObject fields) {
        for (JsonObject object : classes.getOrDefault(className, new ArrayList<>())) {
            if (object.get("objectId").getAsString().equals(objectId)) {
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    object.add(field.getKey(), field.getValue().deepCopy());
                }
                object.addProperty("updatedAt", now());
                return object.deepCopy();
            }
        }
        return null;
    }

    /**
     * The first objects of a class, in creation order, up to limit, whose fields equal those of where.
     */
    public synchronized List<JsonObject> find(String className, JsonObject where, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : classes.getOrDefault(className, new ArrayList<>())) {
            boolean matches = true;
            for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
                matches &= condition.getValue().equals(object.get(condition.getKey()));
            }
            if (matches && found.size() < limit) {
                found.add(object.deepCopy());
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /1.1/classes/{class} or /1.1/classes/{class}/{id}
        String[] path = exchange.getRequestURI().getPath().substring("/1.1/classes/".length()).split("/");
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("POST") && path.length == 1) {
                respond(exchange, 201, create(path[0], body(exchange)));
            } else if (method.equals("PUT") && path.length == 2) {
                JsonObject updated = update(path[0], path[1], body(exchange));
                respond(exchange, updated == null ? 404 : 200, updated == null ? error(101, "Object not found.") : updated);
            } else if (method.equals("GET") && path.length == 1) {
                JsonObject where = JsonParser.parseString(query.getOrDefault("where", "{}")).getAsJsonObject();
                JsonArray results = new JsonArray();
                for (JsonObject object : find(path[0], where, Integer.parseInt(query.getOrDefault("limit", "100")))) {
                    results.add(object);
                }
                JsonObject answer = new JsonObject();
                answer.add("results", results);
                respond(exchange, 200, answer);
            } else {
                respond(exchange, 404, error(404, "Not handled: " + method + " " + exchange.getRequestURI()));
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, error(107, "Malformed request: " + e));
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", message);
        return error;
    }

    private static void respond(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
