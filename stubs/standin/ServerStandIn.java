/*
 * Stand-in for the SDK's server, which cannot be had here: a JDK HTTP server on 127.0.0.1 that
 * answers the public-info requests from the accounts in a JSON file (each {"info": {...},
 * "menuList": [...]}) and keeps follow states in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerStandIn {

    private static final int STATUS_DONE = 1;

    private static final int STATUS_UNKNOWN_PUBID = 404;

    private final HttpServer server;

    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();

    private final Map<String, Boolean> followed = new ConcurrentHashMap<>();

    /**
     * Starts on the given port of 127.0.0.1, or on any free one for port 0.
     */
    public ServerStandIn(File accountsFile, int port) throws IOException, JSONException {
        JSONArray list = new JSONArray(new String(Files.readAllBytes(accountsFile.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            accounts.put(account.getJSONObject("info").getString("rid"), account);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/business/pubinfo/pubid", exchange -> answer(exchange, this::pubInfo));
        server.createContext("/rcs/isfollowed", exchange -> answer(exchange, this::isFollowed));
        server.createContext("/rcs/follow", exchange -> answer(exchange, request -> follow(request, true)));
        server.createContext("/rcs/unfollow", exchange -> answer(exchange, request -> follow(request, false)));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject pubInfo(JSONObject request) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray pubIds = request.optJSONArray("pubIdList");
        for (int i = 0; pubIds != null && i < pubIds.length(); i++) {
            JSONObject account = accounts.get(pubIds.getJSONObject(i).optString("pubId"));
            if (account != null) {
                answer.put(new JSONObject(account.toString()));
            }
        }
        return new JSONObject().put("pubInfoList", answer);
    }

    private JSONObject isFollowed(JSONObject request) throws JSONException {
        String pubId = request.optString("pubId");
        int state = !accounts.containsKey(pubId) ? -1 : followed.getOrDefault(pubId, false) ? 1 : 0;
        return new JSONObject().put("followed", state);
    }

    private JSONObject follow(JSONObject request, boolean follow) throws JSONException {
        String pubId = request.optString("pubId");
        if (!accounts.containsKey(pubId)) {
            return new JSONObject().put("status", STATUS_UNKNOWN_PUBID).put("description", "no account " + pubId);
        }
        followed.put(pubId, follow);
        return new JSONObject().put("status", STATUS_DONE).put("description", follow ? "followed" : "unfollowed");
    }

    private interface Endpoint {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    /**
     * Answers 200 with the endpoint's JSON, or 400 when the request is not a JSON object.
     */
    private static void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        int code = 200;
        JSONObject body;
        try {
            body = endpoint.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            code = 400;
            body = new JSONObject();
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
