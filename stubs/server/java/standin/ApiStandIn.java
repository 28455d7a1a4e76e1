// API stand-in: a plain in-memory stand-in for the app's cloud API, an HTTP server on 127.0.0.1 seeded from standin/seed.json.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the endpoints of apis/ApiInterface, NexxApiInterface and SpeechClient that the app calls,
 * on 127.0.0.1, plus the firmware downloads. The settings point the app here: nexx.api.url =
 * {url}/api/Domain/, nexx.speech.url = {url}/speech/, nexx.s3.url = {url}/.
 * Tests start it once, call reset() between tests and read what the app did through the accessors.
 */
public final class ApiStandIn {

    private static ApiStandIn running;

    private final HttpServer server;
    private final ExecutorService executor;
    final ApiState state;
    /** Path suffix -> HTTP status that the next matching request gets instead of its answer. */
    private final Map<String, Integer> failures = new HashMap<>();

    private ApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new ApiState(server.getAddress().getPort());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            byte[] body = exchange.getRequestBody().readAllBytes();
            ApiState.Reply reply;
            // A forced failure skips the handler entirely, so the request is neither recorded nor
            // able to change any state.
            Integer failure = takeFailure(exchange.getRequestURI().getPath());
            try {
                reply = failure != null ? ApiState.Reply.json(failure, new JsonObject())
                        : state.handle(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), headers, body);
            } catch (RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("Message", "An error has occurred: " + e);
                reply = ApiState.Reply.json(500, error);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    /** Starts the stand-in on the port, or returns the one already running in this class loader. */
    public static synchronized ApiStandIn start(int port) {
        if (running == null) {
            try {
                running = new ApiStandIn(port);
            } catch (IOException e) {
                throw new IllegalStateException("API stand-in cannot listen on 127.0.0.1:" + port, e);
            }
        }
        return running;
    }

    /** Stops the running stand-in, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Reloads the seed: accounts, devices, settings, tokens and recorded requests go back to the start. */
    public static void reset() {
        // The forced failures are cleared too, so a failNext that no request used does not carry
        // over into the next test.
        state().load();
        synchronized (get().failures) {
            get().failures.clear();
        }
    }

    /** The next request whose path ends with pathSuffix is answered with this HTTP status and "{}". */
    public static void failNext(String pathSuffix, int status) {
        synchronized (get().failures) {
            get().failures.put(pathSuffix, status);
        }
    }

    private Integer takeFailure(String path) {
        synchronized (failures) {
            for (String suffix : failures.keySet()) {
                if (path.endsWith(suffix)) {
                    return failures.remove(suffix);
                }
            }
            return null;
        }
    }

    private static synchronized ApiStandIn get() {
        if (running == null)
            throw new IllegalStateException("API stand-in is not started");
        return running;
    }

    private static ApiState state() {
        return get().state;
    }

    // ------------------------------------------------------------------ accessors for tests

    /** A copy of the device record (HomeDevice keys), or null when there is no such device. */
    public static JsonObject device(String deviceId) {
        ApiState s = state();
        synchronized (s) {
            JsonObject d = s.devices.get(deviceId);
            return d == null ? null : d.deepCopy();
        }
    }

    /** The device's DeviceStatus (1 open, 2 closed, 3 on, 4 off, 6 disarmed, 7 armed away, 8 armed stay), -1 if absent. */
    public static int deviceStatus(String deviceId) {
        JsonObject d = device(deviceId);
        return d == null ? -1 : ApiState.num(d, "DeviceStatus");
    }

    /** Sets one key of a device record, e.g. setDevice("dev-plug-1", "IsOnline", false). */
    public static void setDevice(String deviceId, String key, Object value) {
        ApiState s = state();
        synchronized (s) {
            JsonObject d = s.devices.get(deviceId);
            if (d == null)
                throw new IllegalArgumentException("no device " + deviceId);
            if (key.equals("DeviceStatus"))
                s.setState(d, ((Number) value).intValue());
            else
                d.add(key, json(value));
        }
    }

    /** Ids of the devices the account sees (owned and shared with it), in list order. */
    public static List<String> deviceIds(String email) {
        ApiState s = state();
        synchronized (s) {
            List<String> ids = new ArrayList<>();
            JsonObject account = s.accountByEmail(email);
            if (account != null)
                for (JsonObject d : s.devicesOf(account))
                    ids.add(ApiState.str(d, "DeviceId"));
            return ids;
        }
    }

    /** Makes the device the account's favourite, as a saved favourite does. */
    public static void setFavorite(String email, String deviceId) {
        ApiState s = state();
        synchronized (s) {
            s.accountByEmail(email).addProperty("FavoriteDeviceId", deviceId);
        }
    }

    /** A copy of the account (Password, profile keys, FavoriteDeviceId, PushTokens), or null. */
    public static JsonObject account(String email) {
        ApiState s = state();
        synchronized (s) {
            JsonObject a = s.accountByEmail(email);
            return a == null ? null : a.deepCopy();
        }
    }

    /** The password reset code last sent to this email, or null. */
    public static String resetCode(String email) {
        ApiState s = state();
        synchronized (s) {
            JsonObject code = s.resetCodes.get(email.toLowerCase(Locale.ROOT));
            return code == null ? null : ApiState.str(code, "Code");
        }
    }

    /** Number of access tokens issued and still valid. */
    public static int validTokenCount() {
        ApiState s = state();
        synchronized (s) {
            return s.tokens.size();
        }
    }

    /** The body of the last request whose path ends with the suffix (e.g. "NexxPlug/DeviceSchedule"), or null. */
    public static JsonElement lastBody(String pathSuffix) {
        return lastBody(null, pathSuffix);
    }

    /** As lastBody(suffix), for one HTTP method only. Form posts (Token) come back as a JSON object of fields. */
    public static JsonElement lastBody(String method, String pathSuffix) {
        JsonObject r = lastRequest(method, pathSuffix);
        return r == null ? null : r.get("Body");
    }

    /** The last request (Method, Path, Key = JSON path segment, Body) whose path ends with the suffix, or null. */
    public static JsonObject lastRequest(String method, String pathSuffix) {
        ApiState s = state();
        synchronized (s) {
            for (int i = s.requests.size() - 1; i >= 0; i--) {
                JsonObject r = s.requests.get(i);
                String path = ApiState.str(r, "Path");
                if ((method == null || method.equalsIgnoreCase(ApiState.str(r, "Method")))
                        && path.toLowerCase(Locale.ROOT).endsWith(pathSuffix.toLowerCase(Locale.ROOT)))
                    return r.deepCopy();
            }
            return null;
        }
    }

    /** Every request since the last reset, as "METHOD path" (path without the leading slash). */
    public static List<String> requests() {
        ApiState s = state();
        synchronized (s) {
            List<String> list = new ArrayList<>();
            for (JsonObject r : s.requests)
                list.add(ApiState.str(r, "Method") + " " + ApiState.str(r, "Path"));
            return list;
        }
    }

    /**
     * A copy of what is kept for the device under this resource: "DeviceSchedule", "DeviceSharing",
     * "DeviceZoneSetting", "DeviceOpenZone" (arrays) or "DeviceSetting", "DeviceNotification",
     * "DeviceNotificationSetting", "DeviceIntegration", "DeviceAutoOpen", "DeviceSensorSetting",
     * "DeviceOption", "DeviceTimer", "DeviceInfo", "DeviceFirmware" (objects). Null if nothing is kept.
     */
    public static JsonElement document(String resource, String deviceId) {
        ApiState s = state();
        synchronized (s) {
            JsonElement e = s.docs(resource).get(deviceId);
            return e == null ? null : e.deepCopy();
        }
    }

    /** Sets the latest release the API reports for Android (tests of the new-version prompt). */
    public static void setAppVersion(String latestRelease, String releaseDetail) {
        ApiState s = state();
        synchronized (s) {
            for (JsonElement v : s.seed.getAsJsonArray("appVersions")) {
                JsonObject o = v.getAsJsonObject();
                if ("Android".equalsIgnoreCase(ApiState.str(o, "OSName"))) {
                    o.addProperty("LatestRelease", latestRelease);
                    o.addProperty("LatestReleaseDetail", releaseDetail);
                }
            }
        }
    }

    /** Recorded purchases (AccountId, SubscriptionProductId, PlanId, BillingPeriod, PaymentTransId, OfferCode, EffeDate, ExpDate). */
    public static List<JsonObject> purchases() {
        ApiState s = state();
        synchronized (s) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : s.purchases)
                list.add(p.deepCopy());
            return list;
        }
    }

    /** Records a paid purchase of the plan for the account: only a test's own call does this. */
    public static void recordPurchase(String email, String productId) {
        ApiState s = state();
        synchronized (s) {
            s.recordPurchase(s.accountByEmail(email), productId, "", "Monthly", "test-purchase", "");
        }
    }

    /** Product codes the account is subscribed to (what the device list reports in AccountInfoResult). */
    public static List<String> subscribedProductCodes(String email) {
        ApiState s = state();
        synchronized (s) {
            List<String> codes = new ArrayList<>();
            JsonObject account = s.accountByEmail(email);
            if (account != null)
                for (JsonElement p : s.subscribedProducts(account))
                    codes.add(ApiState.str(p.getAsJsonObject(), "productCode"));
            return codes;
        }
    }

    private static JsonElement json(Object value) {
        if (value == null)
            return JsonNull.INSTANCE;
        if (value instanceof JsonElement)
            return (JsonElement) value;
        if (value instanceof Boolean)
            return new JsonPrimitive((Boolean) value);
        if (value instanceof Number)
            return new JsonPrimitive((Number) value);
        return new JsonPrimitive(value.toString());
    }
}
