// Stand-in for the game's real server (sdk.game-portal.example and the pay-notify address), which cannot be reached here.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST /api/index.php: by action; other POSTs: pay notifications; GET: the folder's files.
 * Users, tokens and orders live in memory and survive stop() and start().
 */
public class GameServer {

    private static final String TAG = "GameServer";
    private static final String API_PATH = "/api/index.php";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final String mGameId;
    private final String mEnablePayment;
    private final File mFolder;
    private String mGameName;
    private String mPlayLink;
    private String mDownUrl;
    private String mGameIcon;

    private final Map<String, Map<String, String>> mUsers = new HashMap<>();
    private final Map<String, String> mAccountUids = new HashMap<>(); // "visitor:" device or open_code:id
    private final Map<String, String> mTokenUids = new HashMap<>();
    private final Map<String, Map<String, String>> mOrders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> mReceived = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final long mOrderBase = System.currentTimeMillis(); // order ids differ between servers
    private int mNextUid = 100001;

    private HttpServer mServer;
    private ExecutorService mExecutor;

    public GameServer(String gameId, String enablePayment, File folder) {
        mGameId = gameId;
        mEnablePayment = enablePayment;
        mFolder = folder;
        String site = "https://sdk.game-portal.example/game/" + gameId;
        setGameInfo("Game " + gameId, site + "/play", site + "/download", site + "/icon.png");
    }

    public synchronized void setGameInfo(String gameName, String playLink, String downUrl, String gameIcon) {
        mGameName = gameName;
        mPlayLink = playLink;
        mDownUrl = downUrl;
        mGameIcon = gameIcon;
    }

    public synchronized int start(int port) throws IOException {
        if (mServer != null) {
            return mServer.getAddress().getPort();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        server.setExecutor(mExecutor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        mServer = server;
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public synchronized List<Map<String, String>> received(String action) {
        List<Map<String, String>> copy = new ArrayList<>();
        List<Map<String, String>> list = mReceived.get(action);
        if (list != null) {
            for (Map<String, String> fields : list) {
                copy.add(new LinkedHashMap<>(fields));
            }
        }
        return copy;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("POST".equalsIgnoreCase(method)) {
            Map<String, String> fields = parseForm(exchange.getRequestBody());
            JSONObject answer = API_PATH.equals(path) ? answerAction(fields) : answerNotify(fields);
            byte[] body = answer.toString().replace("\\/", "/").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else if ("GET".equalsIgnoreCase(method) && !API_PATH.equals(path)) {
            serveFile(exchange, path);
        } else {
            exchange.sendResponseHeaders(405, -1);
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = null;
        if (mFolder != null) {
            String root = mFolder.getCanonicalPath() + File.separator;
            File candidate = new File(mFolder, path).getCanonicalFile();
            if (candidate.getPath().startsWith(root) && candidate.isFile()) {
                file = candidate;
            }
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        InputStream in = new FileInputStream(file);
        try {
            copy(in, exchange.getResponseBody());
        } finally {
            in.close();
        }
    }

    private synchronized JSONObject answerAction(Map<String, String> fields) {
        String action = value(fields, "action");
        record(action, fields);
        boolean byId = action.equals("game.info") || action.equals("game.share");
        if (!mGameId.equals(value(fields, byId ? "id" : "game_id"))) {
            return refuse("unknown game");
        }
        String uid = mTokenUids.get(value(fields, "token"));
        if (uid == null && Arrays.asList("user.login_by_token", "user.get_login_type", "order.create", "game.info",
                "game.share").contains(action)) {
            return refuse("please log in again");
        }
        if (Arrays.asList("system.active", "system.update_role", "system.user_log_page", "order.exception")
                .contains(action)) {
            return answer("status", true);
        } else if (action.equals("system.get_settings")) {
            return answer("status", true, "enable_payment", mEnablePayment);
        } else if (action.equals("user.fastlogin")) {
            String device = value(fields, "device_no");
            if (device.isEmpty()) {
                return refuse("missing device_no");
            }
            return account("visitor", device, null);
        } else if (action.equals("user.login_by_token")) {
            return login(uid, false);
        } else if (action.equals("user.connect")) {
            return connect(value(fields, "open_code"), value(fields, "open_data"));
        } else if (action.equals("user.get_login_type")) {
            return answer("status", true, "login_type", mUsers.get(uid).get("login_type"));
        } else if (action.equals("order.create")) {
            return createOrder(uid, fields);
        } else if (action.equals("game.info")) {
            return answer("status", true, "game_name", mGameName, "play_link", mPlayLink,
                    "down_url", mDownUrl, "game_icon", mGameIcon);
        } else if (action.equals("game.share")) {
            String shareId = value(fields, "share_id");
            return answer("status", true, "share_id", shareId, "name", value(fields, "name"),
                    "share_url", mPlayLink + "?share=" + shareId);
        }
        return refuse("unknown action");
    }

    private JSONObject connect(String openCode, String openData) {
        // the provider's account id key and token key inside open_data
        String keys = openCode.equals("facebook") ? "id access_token" : openCode.equals("google")
                ? "userID idToken" : openCode.equals("line") ? "userID accessToken" : null;
        if (keys == null) {
            return refuse("unknown open_code");
        }
        JSONObject data;
        try {
            data = new JSONObject(openData);
        } catch (JSONException e) {
            return refuse("bad open_data");
        }
        String openId = data.optString(keys.split(" ")[0], "");
        if (openId.isEmpty() || data.optString(keys.split(" ")[1], "").isEmpty()) {
            return refuse("missing account id or token");
        }
        String displayName = openCode.equals("line") ? data.optString("displayName", "") : "";
        return account(openCode, openId, displayName.isEmpty() ? openCode + "_" + openId : displayName);
    }

    private JSONObject createOrder(String uid, Map<String, String> fields) {
        String payment = value(fields, "payment_code");
        if (!Arrays.asList(mEnablePayment.split(",")).contains(payment)) {
            return refuse("payment not enabled: " + payment);
        }
        String orderId = "GM" + (mOrderBase + mOrders.size() + 1);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("uid", uid);
        for (String key : Arrays.asList("payment_code", "item_name", "coins", "roleid", "serverid",
                "notify_url", "developerinfo")) {
            order.put(key, value(fields, key));
        }
        mOrders.put(orderId, order);
        JSONObject channel = answer("productId", value(fields, "item_name"), "developerPayload", orderId,
                "notify_url", "https://sdk.game-portal.example/pay/notify/" + payment);
        return answer("status", true, "order_id", orderId, "channel_order_info", channel);
    }

    private synchronized JSONObject answerNotify(Map<String, String> fields) {
        record("pay.notify", fields);
        if (!"0".equals(value(fields, "RESPONSE_CODE"))) {
            return notifyFailed("RESPONSE_CODE is not 0");
        }
        String orderId;
        try {
            orderId = new JSONObject(value(fields, "INAPP_PURCHASE_DATA")).optString("developerPayload", "");
        } catch (JSONException e) {
            return notifyFailed("bad INAPP_PURCHASE_DATA");
        }
        Map<String, String> order = mOrders.get(orderId);
        if (order == null) {
            return notifyFailed("unknown order");
        }
        String signature = value(fields, "INAPP_DATA_SIGNATURE");
        if (signature.isEmpty()) {
            return notifyFailed("missing INAPP_DATA_SIGNATURE");
        }
        if (order.containsKey("paid")) {
            return notifyFailed("order already notified");
        }
        order.put("paid", String.valueOf(System.currentTimeMillis()));
        order.put("signature", signature);
        return answer("status", true, "message", "success");
    }

    private JSONObject account(String loginType, String accountId, String nickname) {
        String key = loginType + ":" + accountId;
        boolean isNew = !mAccountUids.containsKey(key);
        if (isNew) {
            String uid = String.valueOf(mNextUid++);
            Map<String, String> user = new HashMap<>();
            user.put("nickname", nickname != null ? nickname : "guest" + uid);
            user.put("login_type", loginType);
            user.put("created", String.valueOf(System.currentTimeMillis()));
            mUsers.put(uid, user);
            mAccountUids.put(key, uid);
        }
        return login(mAccountUids.get(key), isNew);
    }

    private JSONObject login(String uid, boolean isNew) {
        String token = String.format("%032x", new BigInteger(128, mRandom));
        mTokenUids.put(token, uid);
        Map<String, String> user = mUsers.get(uid);
        long age = System.currentTimeMillis() - Long.parseLong(user.get("created"));
        return answer("status", true, "token", token, "uid", uid, "nickname", user.get("nickname"),
                "days", (int) (age / DAY_MILLIS) + 1, "new_user", isNew);
    }

    private void record(String action, Map<String, String> fields) {
        if (!mReceived.containsKey(action)) {
            mReceived.put(action, new ArrayList<Map<String, String>>());
        }
        mReceived.get(action).add(new LinkedHashMap<>(fields));
    }

    private static JSONObject refuse(String reason) {
        return answer("status", false, "errortext", reason);
    }

    private static JSONObject notifyFailed(String reason) {
        return answer("status", false, "message", reason);
    }

    private static JSONObject answer(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static String value(Map<String, String> fields, String key) {
        String value = fields.get(key);
        return value != null ? value : "";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(in, body);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String payments = args.length > 1 ? args[1] : "google,onestore,mycard";
        File folder = args.length > 2 ? new File(args[2]) : null;
        GameServer server = new GameServer("1677", payments, folder);
        System.out.println(TAG + " for game 1677 at http://127.0.0.1:" + server.start(port) + ", payments " + payments);
        Thread.currentThread().join();
    }
}
