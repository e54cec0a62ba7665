package stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game server, which is not rebuilt here. It listens on 127.0.0.1, answers each
 * request frame from its JSON data file (re-read on every request) and from the request itself,
 * and prints each request. Alone: {@code GameServer <port> [dataFile]}; each line typed on its
 * standard input goes to every client as a server push.
 */
public class GameServer extends WebSocketServer {
    public static final int UNREGISTERED_CLIENT_VERSION = 2001;
    public static final int UNKNOWN_API = 400;
    public static final int NOT_REGISTERED = 404;

    /** Every request received, in order. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    /** What analytics and internal reports sent, per user. */
    public final Map<String, JSONArray> records = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> pushRegistrations = new ConcurrentHashMap<>();
    private final File dataFile;
    private final CountDownLatch started = new CountDownLatch(1);

    public GameServer(int port, File dataFile) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.dataFile = dataFile;
        setReuseAddr(true);
    }

    /** Starts a server on port (0 for a free one) and waits until it listens. */
    public static GameServer launch(int port, File dataFile) throws InterruptedException {
        GameServer server = new GameServer(port, dataFile);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The game server did not start.");
        }
        return server;
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[game server] " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("[game server] request " + message);
        try {
            JSONObject request = new JSONObject(message);
            received.add(request);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            conn.send(answer(request, data).put("id", request.getString("id")).toString());
        } catch (JSONException | IOException e) {
            System.out.println("[game server] " + e);
        }
    }

    private JSONObject answer(JSONObject request, JSONObject data) throws JSONException {
        String api = request.getString("api");
        JSONObject payload = request.optJSONObject("payload");
        String userId = payload.optString("userId");
        switch (api) {
            case "launching":
                if (!contains(data.getJSONArray("registeredVersions"), payload.optString("appVersion"))) {
                    return failure(UNREGISTERED_CLIENT_VERSION, "Unregistered client version", data.getJSONObject("update"));
                }
                JSONObject launching = data.getJSONObject("launching");
                JSONObject notice = launching.optJSONObject("notice");
                if (notice != null && notice.optLong("time") <= payload.optLong("lastCheckedNoticeTime")) {
                    launching.remove("notice");
                }
                return success(launching);
            case "imageNotice":
                return success(new JSONObject().put("pageList", data.getJSONArray("imageNotices")));
            case "push.register":
                pushRegistrations.put(userId, new JSONObject()
                        .put("pushType", data.getString("pushType"))
                        .put("token", UUID.randomUUID().toString())
                        .put("agreement", payload));
                return success(new JSONObject());
            case "push.token":
            case "push.configuration":
                JSONObject registration = pushRegistrations.get(userId);
                if (registration == null) {
                    return failure(NOT_REGISTERED, "User " + userId + " never registered for push", null);
                }
                return success(api.equals("push.token") ? registration : registration.getJSONObject("agreement"));
            default:
                if (api.startsWith("analytics.") || api.equals("internalReport")) {
                    records.computeIfAbsent(userId, key -> new JSONArray()).put(new JSONObject().put("api", api).put("payload", payload));
                    System.out.println("[game server] " + userId + ": " + api + " " + payload);
                    return success(new JSONObject());
                }
                return failure(UNKNOWN_API, "Unknown api " + api, null);
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject success(JSONObject payload) throws JSONException {
        return new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", ""))
                .put("payload", payload);
    }

    private static JSONObject failure(int code, String message, JSONObject payload) throws JSONException {
        return new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", false).put("resultCode", code).put("resultMessage", message))
                .put("payload", payload);
    }

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/game-server.json");
        GameServer server = launch(Integer.parseInt(args[0]), dataFile);
        System.out.println("[game server] listening on " + server.getUrl());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            server.broadcast(line);
        }
    }
}
