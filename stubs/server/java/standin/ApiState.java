// API stand-in data and rules: the in-memory accounts, devices and settings that ApiStandIn serves, seeded from standin/seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The stand-in's whole state and the rules its endpoints keep: sign-in with a password, bearer
 * tokens, devices that change state when activated, per-device settings that are kept as posted,
 * and subscriptions that exist only once a purchase is recorded. One route table maps method and
 * path to a handler; handlers answer in the reply envelope the app's models read
 * (Status 0 = ok, StatusCode, Message, Result).
 */
final class ApiState {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Per-device documents, each with the verbs the app saves it by; GET returns them as kept. */
    private static final String[] DOCS = {"DeviceSetting PUT", "DeviceNotification POST PUT", "DeviceNotificationSetting POST PUT",
            "DeviceIntegration POST PUT", "DeviceAutoOpen POST", "DeviceSensorSetting POST", "DeviceOption PUT", "DeviceTimer POST PUT",
            "DeviceInfo", "DeviceFirmware PUT"};

    /** Sharing permissions a shared user gets in place of the owner's. */
    private static final String[] SHARE_KEYS = {"AutoOpenAllowed", "SchedulingAllowed", "TimerAllowed", "HistoryViewAllowed",
            "OnlyBleActivationAllow", "SharingOpenReminderAllowed"};

    /** One HTTP request as the handlers see it. */
    static final class Req {
        String method;
        List<String> seg = new ArrayList<>();
        JsonObject key = new JsonObject();
        JsonElement body = JsonNull.INSTANCE;
        Map<String, String> form = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        JsonObject user;

        JsonObject obj() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String deviceId() {
            String id = str(key, "DeviceId");
            return id.isEmpty() ? str(obj(), "DeviceId") : id;
        }
    }

    /** A reply: status code, content type and bytes. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final int port;
    private final String base;
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();

    JsonObject seed;
    final List<JsonObject> accounts = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final LinkedHashMap<String, JsonObject> devices = new LinkedHashMap<>();
    final Map<String, Map<String, JsonElement>> docs = new HashMap<>();
    final Map<String, JsonArray> history = new HashMap<>();
    final List<JsonObject> purchases = new ArrayList<>();
    final Map<String, JsonObject> resetCodes = new HashMap<>();
    final List<JsonObject> requests = new ArrayList<>();
    private int nextId;

    ApiState(int port) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
        routes();
        load();
    }

    /** (Re)loads the seed: every change the app made is dropped. */
    synchronized void load() {
        String text;
        try (InputStream in = ApiState.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null)
                throw new IllegalStateException("standin/seed.json is not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        seed = JsonParser.parseString(text.replace("{base}", base).replace("{port}", String.valueOf(port))).getAsJsonObject();
        accounts.clear();
        tokens.clear();
        refreshTokens.clear();
        devices.clear();
        docs.clear();
        history.clear();
        purchases.clear();
        resetCodes.clear();
        requests.clear();
        nextId = 1000;
        for (JsonElement a : seed.getAsJsonArray("accounts"))
            accounts.add(a.getAsJsonObject().deepCopy());
        for (JsonElement d : seed.getAsJsonArray("devices"))
            devices.put(str(d.getAsJsonObject(), "DeviceId"), d.getAsJsonObject().deepCopy());
        for (Map.Entry<String, JsonElement> res : seed.getAsJsonObject("docs").entrySet())
            for (Map.Entry<String, JsonElement> doc : res.getValue().getAsJsonObject().entrySet())
                docs(res.getKey()).put(doc.getKey(), doc.getValue().deepCopy());
        for (Map.Entry<String, JsonElement> h : seed.getAsJsonObject("history").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : h.getValue().getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.addProperty("At", parseIso(str(entry, "At")));
                list.add(entry);
            }
            history.put(h.getKey(), list);
        }
    }

    // ------------------------------------------------------------------ routing

    private void on(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void api(String method, String pattern, Handler handler) {
        on(method, "api/Domain/" + pattern, true, handler);
    }

    private void routes() {
        on("POST", "api/Domain/Token", false, this::token);
        on("POST", "api/Domain/NexxCore/Register", false, this::register);
        on("POST", "api/Domain/NexxCore/ForgotPassword", false, this::forgotPassword);
        on("POST", "api/Domain/NexxCore/ResetPassword", false, this::resetPassword);
        on("GET", "api/Domain/NexxCore/TimeZone", false, r -> seed.getAsJsonArray("timeZones"));
        on("GET", "api/Domain/NexxCore/Ping", false, r -> ok("pong"));
        on("GET", "files/firmware/{name}", false, this::firmwareFile);
        on("POST", "speech/api/Nexx/Mobile/AmazonPolly/AlarmZone", true, this::speech);

        api("GET", "NexxCore/Account", r -> ok("", publicAccount(r.user)));
        api("PUT", "NexxCore/Account", this::updateAccount);
        api("POST", "NexxCore/Account", this::createAccount);
        api("DELETE", "NexxCore/Account", this::deleteAccount);
        api("POST", "NexxCore/Logout", this::logout);
        api("GET", "NexxCore/UserRegisteredDevice", this::deviceList);
        api("GET", "NexxCore/UserRegisteredDevice/{json}", this::oneDevice);
        api("GET", "NexxCore/Product", r -> ok("", seed.getAsJsonArray("products")));
        api("GET", "NexxCore/UserFavoriteDevice", this::favoriteDevice);
        api("POST", "NexxCore/UserFavoriteDevice", this::saveFavorite);
        api("POST", "NexxCore/PushToken", this::pushToken);
        api("POST", "NexxCore/Feedback", r -> ok("Thank you for your feedback."));
        api("POST", "NexxCore/TroubleShootingLog", r -> ok("Logs received."));
        api("GET", "NexxCore/AccountSmartSkillSetting/{json}", r -> ok("", smartSkill(r.user)));
        api("GET", "NexxCore/AppReleaseVersion/{json}", this::appVersion);
        api("GET", "NexxCore/AppScreen/{json}", this::helpScreen);
        api("GET", "NexxAlarm/AlarmModels", r -> ok("", seed.getAsJsonArray("alarmModels")));

        api("GET", "Subscription", r -> ok("", plans(r.user, "")));
        api("POST", "api/Nexx/Mobile/NexxSubscription/AccountSubscription", this::accountSubscription);
        api("GET", "api/Nexx/MobileWeb/NexxSubscription/Offer/{json}", this::verifyOffer);
        api("POST", "api/Nexx/MobileWeb/NexxSubscription/ApplyOfferCode", this::applyOffer);

        api("GET", "{product}/DeviceState/{json}", this::deviceState);
        api("POST", "{product}/ActivateDevice", this::activate);
        api("POST", "{product}/DeviceRegistration", this::register1);
        api("POST", "{product}/DeviceRegistrationAll", this::registerAll);
        api("DELETE", "{product}/DeviceRegistration", this::deleteDevice);
        api("GET", "{product}/DeviceHistory/{json}", this::deviceHistory);
        api("GET", "{product}/DeviceWifi/{json}", this::getWifi);
        api("POST", "{product}/DeviceWifi", this::saveWifi);
        api("DELETE", "{product}/DeviceWifi", this::deleteWifi);
        api("PUT", "{product}/DeviceLeftStateNotification", this::leftOpen);
        api("GET", "{product}/DeviceSchedule/{json}", this::schedules);
        api("POST", "{product}/DeviceSchedule", r -> listAdd(r, "DeviceSchedule", "DeviceScheduleId", "Schedule saved."));
        api("PUT", "{product}/DeviceSchedule", r -> listPut(r, "DeviceSchedule", "DeviceScheduleId", "Schedule updated."));
        api("DELETE", "{product}/DeviceSchedule", r -> listDelete(r, "DeviceSchedule", "DeviceScheduleId", "Schedule deleted."));
        api("GET", "{product}/DeviceSharing/{json}", r -> listGet(r, "DeviceSharing"));
        api("POST", "{product}/DeviceSharing", this::sharingPost);
        api("PUT", "{product}/DeviceSharing", r -> listPut(shareDates(r), "DeviceSharing", "SharingEmail", "Sharing updated."));
        api("DELETE", "{product}/DeviceSharing", r -> listDelete(r, "DeviceSharing", "SharingEmail", "Sharing removed."));
        api("GET", "{product}/DeviceZoneSetting/{json}", r -> listGet(r, "DeviceZoneSetting"));
        api("POST", "{product}/DeviceZoneSetting", this::saveZones);
        api("GET", "{product}/DeviceOpenZone/{json}", r -> listGet(r, "DeviceOpenZone"));
        for (String entry : DOCS) {
            String[] verbs = entry.split(" ");
            String doc = verbs[0];
            api("GET", "{product}/" + doc + "/{json}", r -> docGet(r, doc));
            for (int i = 1; i < verbs.length; i++)
                api(verbs[i], "{product}/" + doc, r -> docSave(r, doc));
        }
    }

    /** Answers one request: finds the route, checks the bearer token, runs the handler. */
    synchronized Reply handle(String method, String rawPath, Map<String, String> headers, byte[] bodyBytes) {
        Req r = new Req();
        r.method = method.toUpperCase(Locale.ROOT);
        r.headers = headers;
        for (String s : rawPath.split("/"))
            if (!s.isEmpty())
                r.seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        String text = new String(bodyBytes, StandardCharsets.UTF_8);
        if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    r.form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        } else if (!text.isBlank()) {
            try {
                r.body = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                return Reply.json(400, message("The request body is not valid JSON."));
            }
        }
        Route route = match(r);
        JsonObject log = new JsonObject();
        log.addProperty("Method", r.method);
        log.addProperty("Path", String.join("/", r.seg));
        log.add("Key", r.key);
        log.add("Body", r.form.isEmpty() ? r.body : GSON.toJsonTree(r.form));
        requests.add(log);
        if (route == null)
            return Reply.json(404, message("No HTTP resource was found that matches the request URI."));
        if (route.auth) {
            String auth = headers.getOrDefault("authorization", "");
            String token = auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7).trim() : "";
            r.user = accountById(tokens.get(token));
            if (r.user == null)
                return Reply.json(401, message("Authorization has been denied for this request."));
        }
        Object out = route.handler.handle(r);
        return out instanceof Reply ? (Reply) out : Reply.json(200, (JsonElement) out);
    }

    private Route match(Req r) {
        for (Route route : routes) {
            if (!route.method.equals(r.method) || route.pattern.length != r.seg.size())
                continue;
            boolean same = true;
            JsonObject key = new JsonObject();
            for (int i = 0; i < route.pattern.length && same; i++) {
                String p = route.pattern[i];
                String s = r.seg.get(i);
                if (p.equals("{json}")) {
                    try {
                        JsonElement e = JsonParser.parseString(s);
                        if (e.isJsonObject())
                            key = e.getAsJsonObject();
                    } catch (RuntimeException ignored) {
                        // a plain value: no keys
                    }
                } else if (!p.startsWith("{"))
                    same = p.equalsIgnoreCase(s);
            }
            if (same) {
                r.key = key;
                return route;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ sign-in and accounts

    private Object token(Req r) {
        String grant = r.form.getOrDefault("grant_type", "");
        JsonObject account;
        if (grant.equals("password")) {
            account = accountByEmail(r.form.getOrDefault("username", ""));
            // The password is compared as plain text against the seeded or registered value.
            if (account == null || !str(account, "Password").equals(r.form.getOrDefault("password", "")))
                return oauthError("invalid_grant", "The user name or password is incorrect.");
        } else if (grant.equals("refresh_token")) {
            account = accountById(refreshTokens.get(r.form.getOrDefault("refresh_token", "")));
            if (account == null)
                return oauthError("invalid_grant", "The refresh token is invalid or has expired.");
        } else {
            return oauthError("unsupported_grant_type", "The grant type is not supported.");
        }
        // Tokens issued here never expire, whatever expires_in says; only logout, account deletion
        // or a reset removes them.
        String access = issueToken(account);
        String refresh = "rt-" + Long.toHexString(random.nextLong());
        refreshTokens.put(refresh, str(account, "AccountId"));
        JsonObject user = new JsonObject();
        user.addProperty("access_token", access);
        user.addProperty("token_type", "bearer");
        user.addProperty("expires_in", 86399);
        user.addProperty("refresh_token", refresh);
        user.addProperty("UserName", str(account, "Email"));
        user.addProperty("UserFullName", (str(account, "FirstName") + " " + str(account, "LastName")).trim());
        String last = str(account, "LastName");
        user.addProperty("UserPartialName", (str(account, "FirstName") + (last.isEmpty() ? "" : " " + last.charAt(0) + ".")).trim());
        user.addProperty("TimeZone", str(account, "TimeZoneName"));
        return user;
    }

    private String issueToken(JsonObject account) {
        String access = "at-" + Long.toHexString(random.nextLong());
        tokens.put(access, str(account, "AccountId"));
        return access;
    }

    private Object register(Req r) {
        JsonObject b = r.obj();
        String email = str(b, "Email").trim();
        if (email.isEmpty() || str(b, "Password").isEmpty())
            return forgot(1, "INVALID", null);
        if (accountByEmail(email) != null)
            return forgot(1, "EMAIL EXIST", null);
        JsonObject account = new JsonObject();
        account.addProperty("AccountId", "acc-" + (++nextId));
        account.addProperty("Email", email);
        account.addProperty("Password", str(b, "Password"));
        for (String k : new String[]{"FirstName", "LastName", "PostalCode"})
            account.addProperty(k, str(b, k));
        account.addProperty("TimeZone", num(b, "TimeZone"));
        account.addProperty("TimeZoneName", timeZoneName(num(b, "TimeZone")));
        account.addProperty("IsOwner", true);
        account.addProperty("Registered", false);
        accounts.add(account);
        return forgot(0, "SUCCESS", issueToken(account));
    }

    /** Second step of sign-up: the device API's own account record, made with the token Register gave. */
    private Object createAccount(Req r) {
        if (bool(r.user, "Registered"))
            return fail(400, "The account is already registered.");
        copyAccountFields(r.obj(), r.user);
        r.user.addProperty("Registered", true);
        JsonObject reply = ok("Account created successfully.");
        reply.addProperty("Result", str(r.user, "AccountId"));
        return reply;
    }

    private Object updateAccount(Req r) {
        copyAccountFields(r.obj(), r.user);
        return ok("Account updated successfully.");
    }

    private void copyAccountFields(JsonObject from, JsonObject account) {
        for (String k : new String[]{"FirstName", "LastName", "MiddleName", "PostalCode", "CellPhone"})
            if (from.has(k) && !from.get(k).isJsonNull())
                account.add(k, from.get(k));
        if (from.has("TimeZone") && num(from, "TimeZone") > 0) {
            account.addProperty("TimeZone", num(from, "TimeZone"));
            account.addProperty("TimeZoneName", timeZoneName(num(from, "TimeZone")));
        }
    }

    private Object deleteAccount(Req r) {
        String id = str(r.user, "AccountId");
        accounts.remove(r.user);
        tokens.values().removeIf(id::equals);
        refreshTokens.values().removeIf(id::equals);
        devices.values().removeIf(d -> id.equals(str(d, "AccountId")));
        return ok("Account deleted successfully.");
    }

    private Object logout(Req r) {
        String auth = r.headers.getOrDefault("authorization", "");
        tokens.remove(auth.substring(Math.min(7, auth.length())).trim());
        return ok("Logged out.");
    }

    private Object forgotPassword(Req r) {
        JsonObject account = accountByEmail(str(r.obj(), "Email"));
        if (account == null)
            return forgot(1, "INVALID", null);
        // No email goes out here: the code is only kept, and tests read it through
        // ApiStandIn.resetCode.
        JsonObject code = new JsonObject();
        code.addProperty("Code", String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
        code.addProperty("Expires", System.currentTimeMillis() + 15 * 60 * 1000L);
        resetCodes.put(str(account, "Email").toLowerCase(Locale.ROOT), code);
        return forgot(0, "CODE SENT", null);
    }

    private Object resetPassword(Req r) {
        JsonObject b = r.obj();
        JsonObject account = accountByEmail(str(b, "Email"));
        JsonObject code = account == null ? null : resetCodes.get(str(account, "Email").toLowerCase(Locale.ROOT));
        if (code == null || !str(code, "Code").equals(str(b, "Code").trim()))
            return forgot(1, "INVALID", null);
        if (code.get("Expires").getAsLong() < System.currentTimeMillis())
            return forgot(1, "PASSWORD RESET CODE EXPIRED", null);
        account.addProperty("Password", str(b, "Password"));
        resetCodes.remove(str(account, "Email").toLowerCase(Locale.ROOT));
        return forgot(0, "SUCCESS", null);
    }

    private Object pushToken(Req r) {
        JsonArray list = r.user.has("PushTokens") ? r.user.getAsJsonArray("PushTokens") : new JsonArray();
        String old = str(r.obj(), "OldToken");
        for (int i = list.size() - 1; i >= 0; i--)
            if (!old.isEmpty() && old.equals(str(list.get(i).getAsJsonObject(), "Token")))
                list.remove(i);
        list.add(r.obj().deepCopy());
        r.user.add("PushTokens", list);
        return ok("Push token saved.");
    }

    private JsonObject smartSkill(JsonObject account) {
        if (!account.has("SmartSkill"))
            account.add("SmartSkill", seed.getAsJsonObject("smartSkill").deepCopy());
        return account.getAsJsonObject("SmartSkill");
    }

    private Object appVersion(Req r) {
        String os = str(r.key, "OSName");
        JsonArray list = new JsonArray();
        for (JsonElement v : seed.getAsJsonArray("appVersions"))
            if (os.isEmpty() || os.equalsIgnoreCase(str(v.getAsJsonObject(), "OSName")))
                list.add(v);
        return ok("", list);
    }

    /** Help for one screen: an entry for the product if there is one, else the screen's general entry. */
    private Object helpScreen(Req r) {
        String screen = str(r.key, "ScreenName");
        String product = str(r.key, "ProductCode");
        JsonArray general = new JsonArray();
        JsonArray specific = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("helpScreens")) {
            JsonObject h = e.getAsJsonObject();
            if (!screen.equalsIgnoreCase(str(h, "ScreenName")))
                continue;
            if (str(h, "ProductCode").isEmpty())
                general.add(h);
            else if (str(h, "ProductCode").equalsIgnoreCase(product))
                specific.add(h);
        }
        return ok("", specific.isEmpty() ? general : specific);
    }

    // ------------------------------------------------------------------ devices

    /** Devices the account owns plus the ones shared with it, as the account sees them. */
    List<JsonObject> devicesOf(JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : devices.values())
            if (owns(account, d) || share(d, str(account, "Email")) != null)
                list.add(view(d, account));
        return list;
    }

    private JsonObject view(JsonObject device, JsonObject account) {
        JsonObject v = device.deepCopy();
        v.addProperty("IsFavorite", str(device, "DeviceId").equals(str(account, "FavoriteDeviceId")));
        v.add("DeviceJustDrive", doc("DeviceAutoOpen", device).deepCopy()); // saved, else the defaults (radius, location)
        JsonObject share = owns(account, device) ? null : share(device, str(account, "Email"));
        if (share != null)
            for (String k : SHARE_KEYS)
                v.addProperty(k, bool(share, k));
        return v;
    }

    private boolean owns(JsonObject account, JsonObject device) {
        return str(account, "AccountId").equals(str(device, "AccountId"));
    }

    private JsonObject share(JsonObject device, String email) {
        for (JsonElement s : list("DeviceSharing", str(device, "DeviceId")))
            if (email.equalsIgnoreCase(str(s.getAsJsonObject(), "SharingEmail")) && bool(s.getAsJsonObject(), "IsEnabled"))
                return s.getAsJsonObject();
        return null;
    }

    /** The device with this id if the account may see it, else null. */
    private JsonObject visible(JsonObject account, String deviceId) {
        JsonObject d = devices.get(deviceId);
        return d != null && (owns(account, d) || share(d, str(account, "Email")) != null) ? d : null;
    }

    private Object deviceList(Req r) {
        JsonObject reply = ok("", GSON.toJsonTree(devicesOf(r.user)));
        JsonObject info = new JsonObject();
        info.add("subscribedProducts", subscribedProducts(r.user));
        reply.add("AccountInfoResult", info);
        return reply;
    }

    private Object oneDevice(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonArray one = new JsonArray();
        one.add(view(d, r.user));
        return ok("", one);
    }

    private Object favoriteDevice(Req r) {
        JsonObject d = visible(r.user, str(r.user, "FavoriteDeviceId"));
        return ok("", d == null ? JsonNull.INSTANCE : view(d, r.user));
    }

    private Object saveFavorite(Req r) {
        String id = str(r.obj(), "DeviceId");
        if (visible(r.user, id) == null)
            return notFound();
        if (bool(r.obj(), "IsFavorite"))
            r.user.addProperty("FavoriteDeviceId", id);
        else if (id.equals(str(r.user, "FavoriteDeviceId")))
            r.user.remove("FavoriteDeviceId");
        return ok("Favorite device saved.");
    }

    private Object deviceState(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonObject state = new JsonObject();
        for (String k : new String[]{"DeviceId", "DeviceStatus", "DeviceStatusName", "HoldState", "IsOnline", "LastOperationTimestamp",
                "ActivityTimeStamp", "GestureActionType", "NoOpenZones", "OnlyBleActivationAllow", "IsWirelessSensorLowBattery",
                "AccessoryDetails", "TemperatureColorIndicator", "COColorIndicator", "AllowSharedUserArm", "AllowSharedUserDisarm"})
            if (d.has(k))
                state.add(k, d.get(k));
        JsonObject notification = doc("DeviceNotification", d);
        for (String k : new String[]{"SharingOpenNotifyAllowed", "SharingCloseNotifyAllowed", "SharingOpenReminderAllowed"})
            state.add(k, notification.has(k) ? notification.get(k) : new JsonPrimitive(false));
        if ("NexxAlarm".equalsIgnoreCase(str(d, "DeviceType"))) {
            JsonObject sensor = doc("DeviceSensorSetting", d);
            state.add("TemperatureSetting", sensor.get("TemperatureSetting"));
            state.add("COSetting", sensor.get("COSetting"));
            state.addProperty("Model", str(d, "ProductCode"));
        }
        return ok("", state);
    }

    /** Moves the device to the state the activation asks for and records it in the history. */
    private Object activate(Req r) {
        JsonObject b = r.obj();
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        if (!bool(d, "IsOnline"))
            return fail(400, "The device is offline.");
        String action = str(b, "Activation").toUpperCase(Locale.ROOT);
        String type = str(d, "DeviceType");
        int target = -1;
        String done = "";
        if (type.equalsIgnoreCase("NexxGarage") || type.equalsIgnoreCase("NexxGate")) {
            if (action.equals("OPEN")) { target = 1; done = "Opened"; }
            if (action.equals("CLOSE")) { target = 2; done = "Closed"; }
        } else if (type.equalsIgnoreCase("NexxPlug")) {
            if (action.equals("ON")) { target = 3; done = "Switched on"; }
            if (action.equals("OFF")) { target = 4; done = "Switched off"; }
        } else if (type.equalsIgnoreCase("NexxAlarm")) {
            if (action.equals("ARM") || action.equals("ARM_AWAY")) { target = 7; done = "Armed"; }
            if (action.equals("ARM_STAY") || action.equals("STAY")) { target = 8; done = "Armed stay"; }
            if (action.equals("DISARM")) { target = 6; done = "Disarmed"; }
        }
        if (target < 0)
            return fail(400, "The activation " + str(b, "Activation") + " does not apply to this device.");
        // The state changes at once and the reply is sent; no device is contacted, and an offline
        // device is refused only because of its IsOnline flag.
        setState(d, target);
        if (!str(b, "BypassZones").isEmpty())
            d.addProperty("BypassZones", str(b, "BypassZones"));
        String by = (str(r.user, "FirstName") + " " + str(r.user, "LastName")).trim();
        String how = str(b, "ActivationType").isEmpty() ? "manual" : str(b, "ActivationType").toLowerCase(Locale.ROOT);
        addHistory(str(d, "DeviceId"), done + " by " + by + " (" + how + ")");
        return ok("Command sent to " + str(d, "DeviceNickName") + ".");
    }

    void setState(JsonObject d, int state) {
        d.addProperty("DeviceStatus", state);
        d.addProperty("DeviceStatusName", statusName(state));
        long now = System.currentTimeMillis();
        d.addProperty("ActivityTimeStamp", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date(now)));
        d.addProperty("LastOperationTimestamp", iso(now));
        d.addProperty("LastActivityTimestamp", iso(now));
    }

    static String statusName(int state) {
        switch (state) {
            case 1: return "Open";
            case 2: return "Closed";
            case 3: return "On";
            case 4: return "Off";
            case 6: return "Disarmed";
            case 7: return "Armed Away";
            case 8: return "Armed Stay";
            case 12: return "Triggered";
            default: return "Unknown";
        }
    }

    void addHistory(String deviceId, String text) {
        JsonObject entry = new JsonObject();
        entry.addProperty("At", System.currentTimeMillis());
        entry.addProperty("Text", text);
        history.computeIfAbsent(deviceId, k -> new JsonArray()).add(entry);
    }

    /** History as the app reads it: one item for the device, its entries grouped by day, newest first. */
    private Object deviceHistory(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonArray entries = history.getOrDefault(str(d, "DeviceId"), new JsonArray());
        JsonArray result = new JsonArray();
        if (entries.size() == 0)
            return ok("", result);
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        LinkedHashMap<String, JsonArray> byDay = new LinkedHashMap<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject e = entries.get(i).getAsJsonObject();
            Date at = new Date(e.get("At").getAsLong());
            byDay.computeIfAbsent(day.format(at), k -> new JsonArray()).add(time.format(at) + " " + str(e, "Text"));
        }
        JsonArray days = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDay.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("ActivityDateTime", e.getKey());
            group.add("ActivityName", e.getValue());
            days.add(group);
        }
        JsonObject info = new JsonObject();
        info.addProperty("DeviceId", str(d, "DeviceId"));
        info.addProperty("DeviceName", str(d, "DeviceNickName"));
        info.addProperty("DeviceType", str(d, "DeviceType"));
        info.addProperty("ActivityDate", byDay.keySet().iterator().next());
        info.addProperty("LastUpdateTimestamp", str(d, "LastOperationTimestamp"));
        info.addProperty("Message", "");
        info.add("MouldedDeviceActivity", days);
        result.add(info);
        return ok("", result);
    }

    /** Registers one device; a device already registered to another account is refused. */
    private JsonObject registerDevice(JsonObject account, JsonObject post, String product) {
        String vendor = str(post, "VendorDeviceId");
        JsonObject d = null;
        for (JsonObject existing : devices.values())
            if (!vendor.isEmpty() && vendor.equalsIgnoreCase(str(existing, "VendorDeviceId")))
                d = existing;
        if (d != null && !owns(account, d))
            return null;
        if (d == null) {
            d = new JsonObject();
            d.addProperty("DeviceId", "dev-" + (++nextId));
            d.addProperty("AddedDate", iso(System.currentTimeMillis()) + ".0000");
            for (String k : new String[]{"HistoryViewAllowed", "SchedulingAllowed", "TimerAllowed", "AutoOpenAllowed", "IsNotificationAllowed",
                    "SharingOpenReminderAllowed", "AllowSharedUserOpen", "AllowSharedUserClose", "IsOnline"})
                d.addProperty(k, true);
            devices.put(str(d, "DeviceId"), d);
        }
        JsonObject info = post.has("DeviceInfo") && post.get("DeviceInfo").isJsonObject() ? post.getAsJsonObject("DeviceInfo") : new JsonObject();
        d.addProperty("DeviceType", str(post, "DeviceType").isEmpty() ? product : str(post, "DeviceType"));
        d.addProperty("ProductCode", str(post, "ProductCode"));
        d.addProperty("VendorDeviceId", vendor);
        d.addProperty("DeviceNickName", str(info, "DeviceNickName").isEmpty() ? str(info, "DeviceName") : str(info, "DeviceNickName"));
        d.addProperty("WifiName", str(post, "WifiName"));
        d.addProperty("SignalStrength", str(post, "SignalStrength"));
        d.addProperty("ConnectionInfo", str(post, "ConnectionInfo"));
        d.addProperty("DeviceFirmwareVer", str(post, "FirmwareVer"));
        d.addProperty("AlarmBrandCode", "");
        for (JsonElement m : seed.getAsJsonArray("alarmModels"))
            if (str(m.getAsJsonObject(), "ModelId").equals(str(post, "AlarmModel")))
                d.addProperty("AlarmBrandCode", str(m.getAsJsonObject(), "BrandCode"));
        d.addProperty("MacAddress", str(info, "MacAddress"));
        d.addProperty("IsEnabled", true);
        d.addProperty("AccountId", str(account, "AccountId"));
        d.addProperty("OwnerUserId", str(account, "AccountId"));
        d.addProperty("OwnerEmail", str(account, "Email"));
        int status = num(post, "DeviceStatus");
        d.addProperty("VoiceCommand", nextVoiceCommand(account, d));
        setState(d, status);
        addHistory(str(d, "DeviceId"), "Added by " + (str(account, "FirstName") + " " + str(account, "LastName")).trim());
        return d;
    }

    private int nextVoiceCommand(JsonObject account, JsonObject device) {
        if (num(device, "VoiceCommand") > 0)
            return num(device, "VoiceCommand");
        int n = 1;
        boolean taken = true;
        while (taken) {
            taken = false;
            for (JsonObject d : devices.values())
                if (d != device && owns(account, d) && num(d, "VoiceCommand") == n) {
                    taken = true;
                    n++;
                }
        }
        return n;
    }

    private Object register1(Req r) {
        JsonObject d = registerDevice(r.user, r.obj(), r.seg.get(2));
        if (d == null)
            return fail(400, "This device is registered to another account.");
        JsonObject reply = ok("Device registered successfully.");
        reply.addProperty("Result", str(d, "DeviceId"));
        return reply;
    }

    private Object registerAll(Req r) {
        JsonArray result = new JsonArray();
        JsonArray posts = r.obj().has("DeviceRegistrations") ? r.obj().getAsJsonArray("DeviceRegistrations") : new JsonArray();
        for (JsonElement p : posts) {
            JsonObject d = registerDevice(r.user, p.getAsJsonObject(), r.seg.get(2));
            if (d != null) {
                JsonObject one = new JsonObject();
                one.addProperty("DeviceId", str(d, "DeviceId"));
                one.addProperty("VendorDeviceId", str(d, "VendorDeviceId"));
                result.add(one);
            }
        }
        if (result.size() == 0)
            return fail(400, "No device could be registered.");
        return ok(result.size() + " device(s) registered successfully.", result);
    }

    /** The owner removes the device; a shared user only removes the device from their own list. */
    private Object deleteDevice(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        String id = str(d, "DeviceId");
        if (owns(r.user, d)) {
            devices.remove(id);
            for (Map<String, JsonElement> m : docs.values())
                m.remove(id);
            history.remove(id);
        } else {
            list("DeviceSharing", id).remove(share(d, str(r.user, "Email")));
        }
        return ok("Device deleted successfully.");
    }

    private Object getWifi(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonObject wifi = identity(d);
        wifi.addProperty("WifiName", str(d, "WifiName"));
        wifi.addProperty("HelpText", "");
        return ok("", wifi);
    }

    /** A new network for the device: it is back online on it. */
    private Object saveWifi(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        d.addProperty("WifiName", str(r.obj(), "WifiName"));
        // The device counts as online on the new network at once; nothing here checks that it can
        // join it.
        d.addProperty("IsOnline", true);
        return ok("Wi-Fi saved.");
    }

    /** The device forgets its network and goes offline; the reply names its product for the set-up screens. */
    private Object deleteWifi(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        d.addProperty("WifiName", "");
        d.addProperty("IsOnline", false);
        JsonObject reply = ok("Wi-Fi removed from " + str(d, "DeviceNickName") + ".");
        for (JsonElement p : seed.getAsJsonArray("products"))
            if (str(p.getAsJsonObject(), "ProductCode").equalsIgnoreCase(str(d, "ProductCode")))
                reply.add("DeviceType", p);
        return reply;
    }

    private Object leftOpen(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        d.addProperty("LeftOpenNotification", bool(r.obj(), "LeftOpenNotification"));
        return ok("Reminder saved.");
    }

    private Object saveZones(Req r) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonArray zones = r.obj().has("alarmZones") ? r.obj().getAsJsonArray("alarmZones").deepCopy() : new JsonArray();
        for (JsonElement z : zones)
            z.getAsJsonObject().addProperty("DeviceId", str(d, "DeviceId"));
        docs("DeviceZoneSetting").put(str(d, "DeviceId"), zones);
        return ok("Zones saved.");
    }

    // ------------------------------------------------------------------ per-device documents and lists

    /** The device's document of this resource: what was saved, else the seed's defaults and the device's own values. */
    JsonObject doc(String resource, JsonObject d) {
        String id = str(d, "DeviceId");
        JsonElement saved = docs(resource).get(id);
        JsonObject doc;
        if (saved != null) {
            doc = saved.getAsJsonObject();
        } else {
            JsonObject defaults = seed.getAsJsonObject("deviceDefaults").getAsJsonObject(resource);
            doc = defaults == null ? new JsonObject() : defaults.deepCopy();
            switch (resource) {
                case "DeviceSetting":
                    doc.addProperty("AlarmType", str(d, "AlarmBrandCode"));
                    doc.addProperty("FirmwareVer", str(d, "DeviceFirmwareVer"));
                    doc.addProperty("FirmwareUpdateVer", str(d, "DeviceFirmwareVer"));
                    break;
                case "DeviceInfo":
                    doc.addProperty("Model", str(d, "ProductCode"));
                    doc.addProperty("MacAddress", str(d, "MacAddress"));
                    doc.addProperty("DeviceIpAddress", str(d, "DeviceIpAddress"));
                    doc.addProperty("AppVer", "1.0");
                    doc.addProperty("IsAutoUpdate", true);
                    doc.addProperty("HelpText", "");
                    break;
                case "DeviceFirmware":
                    doc.addProperty("FirmwareUpdateDate", "");
                    break;
                case "DeviceAutoOpen":
                    doc.addProperty("DeviceType", str(d, "DeviceType"));
                    break;
                case "DeviceSensorSetting":
                    doc.addProperty("Model", str(d, "ProductCode"));
                    break;
                default:
                    break;
            }
            docs(resource).put(id, doc);
        }
        doc.add("DeviceId", new JsonPrimitive(id));
        if (!resource.equals("DeviceFirmware") && !resource.equals("DeviceTimer") && !resource.equals("DeviceSensorSetting")) {
            doc.addProperty("DeviceName", str(d, "DeviceType"));
            doc.addProperty("DeviceNickName", str(d, "DeviceNickName"));
        }
        String firmware = str(d, "DeviceFirmwareVer");
        String update = str(d, "FirmwareUpdateVer").isEmpty() ? firmware : str(d, "FirmwareUpdateVer");
        switch (resource) {
            case "DeviceSetting":
                doc.add("IsEnabled", d.get("IsEnabled"));
                doc.addProperty("VoiceCommand", num(d, "VoiceCommand"));
                doc.addProperty("FirmwareVer", firmware);
                doc.addProperty("FirmwareUpdateVer", update);
                break;
            case "DeviceInfo":
                doc.addProperty("CurrentFirmwareVer", firmware);
                doc.addProperty("UpdatedFirmwareVer", update);
                doc.addProperty("FirmwareUpdateAvailable", !update.equals(firmware));
                doc.addProperty("FirmwareDownloadUrl", base + "/files/firmware/" + str(d, "ProductCode") + ".bin");
                break;
            case "DeviceFirmware":
                doc.addProperty("FirmwareVer", firmware);
                doc.addProperty("FirmwareUpdateVer", update);
                doc.addProperty("FirmwareUpdateAvailable", !update.equals(firmware));
                break;
            case "DeviceOption":
                if (d.has("GestureActionType"))
                    doc.add("GestureActionType", d.get("GestureActionType"));
                break;
            default:
                break;
        }
        return doc;
    }

    private Object docGet(Req r, String resource) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        if (resource.equals("DeviceTimer") && !docs(resource).containsKey(str(d, "DeviceId")))
            return ok("", JsonNull.INSTANCE);
        return ok("", doc(resource, d));
    }

    /** Keeps what the app posts; the keys that belong to the device itself change the device too. */
    private Object docSave(Req r, String resource) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonObject b = r.obj();
        JsonObject doc = resource.equals("DeviceTimer") && !docs(resource).containsKey(str(d, "DeviceId")) ? new JsonObject() : doc(resource, d);
        for (Map.Entry<String, JsonElement> e : b.entrySet())
            // the *Allowed flags of a device's settings are what the server grants, not what the app posts
            if (!e.getValue().isJsonNull() && !(resource.equals("DeviceSetting") && e.getKey().endsWith("Allowed")))
                doc.add(e.getKey(), e.getValue().deepCopy());
        docs(resource).put(str(d, "DeviceId"), doc);
        switch (resource) {
            case "DeviceSetting":
                for (String k : new String[]{"DeviceNickName", "IsEnabled", "VoiceCommand"})
                    if (b.has(k) && !b.get(k).isJsonNull() && !(k.equals("DeviceNickName") && str(b, k).isBlank()))
                        d.add(k, b.get(k));
                break;
            case "DeviceOption":
                if (b.has("GestureActionType"))
                    d.add("GestureActionType", b.get("GestureActionType"));
                break;
            case "DeviceIntegration":
                for (String k : new String[]{"AlexaSmartSkillEnabled", "GoogleSkillsEnabled"})
                    if (b.has(k))
                        smartSkill(r.user).add(k, b.get(k));
                break;
            case "DeviceFirmware":
                String update = str(d, "FirmwareUpdateVer");
                if (!update.isEmpty() && !update.equals(str(d, "DeviceFirmwareVer"))) {
                    d.addProperty("DeviceFirmwareVer", update);
                    addHistory(str(d, "DeviceId"), "Firmware updated to " + update);
                }
                break;
            case "DeviceTimer":
                if (str(doc, "DeviceTimerId").isEmpty())
                    doc.addProperty("DeviceTimerId", "tmr-" + (++nextId));
                doc.addProperty("ActivatedOn", iso(System.currentTimeMillis()));
                doc.addProperty("IsElapsed", false);
                return ok("Timer saved.", doc);
            default:
                break;
        }
        if (resource.equals("DeviceOption"))
            return ok("Options saved.", doc);
        return ok("Saved successfully.");
    }

    private JsonArray list(String resource, String deviceId) {
        JsonElement e = docs(resource).get(deviceId);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            docs(resource).put(deviceId, e);
        }
        return e.getAsJsonArray();
    }

    private Object listGet(Req r, String resource) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        return ok("", list(resource, str(d, "DeviceId")));
    }

    /** The schedules, each with ActivityTimeStamp: its time (kept in UTC) in the phone's zone, as MM/dd/yyyy hh:mm a. */
    private Object schedules(Req r) {
        Object out = listGet(r, "DeviceSchedule");
        if (out instanceof JsonObject && ((JsonObject) out).has("Result"))
            for (JsonElement e : ((JsonObject) out).getAsJsonArray("Result")) {
                JsonObject s = e.getAsJsonObject();
                String date = LocalDate.now(java.time.ZoneOffset.UTC).toString();
                String time = str(s, "Today");
                if (num(s, "ScheduleType") == 1002 && s.has("CalendarDate") && s.get("CalendarDate").isJsonObject()) {
                    date = str(s.getAsJsonObject("CalendarDate"), "ScheduleDate");
                    time = str(s.getAsJsonObject("CalendarDate"), "ScheduleTime");
                } else if (num(s, "ScheduleType") == 1001 && s.has("DaysOfWeek") && s.getAsJsonArray("DaysOfWeek").size() > 0)
                    time = str(s.getAsJsonArray("DaysOfWeek").get(0).getAsJsonObject(), "ScheduleTime");
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    s.addProperty("ActivityTimeStamp", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(utc.parse(date + " " + time)));
                } catch (java.text.ParseException ex) {
                    s.addProperty("ActivityTimeStamp", "");
                }
            }
        return out;
    }

    private JsonObject findIn(JsonArray list, String idKey, String id) {
        for (JsonElement e : list)
            if (!id.isEmpty() && id.equalsIgnoreCase(str(e.getAsJsonObject(), idKey)))
                return e.getAsJsonObject();
        return null;
    }

    /** Keeps what the app posts; a post naming a kept id (an edited schedule) replaces that one. */
    private Object listAdd(Req r, String resource, String idKey, String message) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonObject item = r.obj().deepCopy();
        item.addProperty("DeviceId", str(d, "DeviceId"));
        if (str(item, idKey).isEmpty())
            item.addProperty(idKey, "sch-" + (++nextId));
        item.addProperty("SubmittedOn", iso(System.currentTimeMillis()));
        JsonArray list = list(resource, str(d, "DeviceId"));
        JsonObject old = findIn(list, idKey, str(item, idKey));
        if (old == null)
            list.add(item);
        else
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) == old)
                    list.set(i, item);
        return ok(message);
    }

    private Object listPut(Req r, String resource, String idKey, String message) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonObject item = findIn(list(resource, str(d, "DeviceId")), idKey, str(r.obj(), idKey));
        if (item == null)
            return fail(404, "Nothing to update: " + str(r.obj(), idKey) + " was not found.");
        for (Map.Entry<String, JsonElement> e : r.obj().entrySet())
            if (!e.getValue().isJsonNull())
                item.add(e.getKey(), e.getValue().deepCopy());
        return ok(message);
    }

    private Object listDelete(Req r, String resource, String idKey, String message) {
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonArray list = list(resource, str(d, "DeviceId"));
        JsonObject item = findIn(list, idKey, str(r.obj(), idKey));
        if (item == null)
            return fail(404, "Nothing to delete: " + str(r.obj(), idKey) + " was not found.");
        list.remove(item);
        return ok(message);
    }

    /** The app posts a share's window in UTC as MM-dd-yyyy HH:mm:ss; it is kept and served as yyyy-MM-dd'T'HH:mm:ss. */
    private static Req shareDates(Req r) {
        for (String k : new String[]{"StartDate", "EndDate"}) {
            String v = str(r.obj(), k);
            if (v.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"))
                r.obj().addProperty(k, v.substring(6, 10) + "-" + v.substring(0, 5) + "T" + v.substring(11));
        }
        return r;
    }

    /** POST DeviceSharing: with postType GET it looks one share up by email, otherwise it adds one. */
    private Object sharingPost(Req r) {
        shareDates(r);
        JsonObject d = visible(r.user, r.deviceId());
        if (d == null)
            return notFound();
        JsonObject b = r.obj();
        String email = str(b, "SharingEmail");
        JsonArray shares = list("DeviceSharing", str(d, "DeviceId"));
        if ("GET".equalsIgnoreCase(str(b, "postType"))) {
            JsonObject s = findIn(shares, "SharingEmail", email);
            return s == null ? fail(404, "No sharing found for " + email + ".") : ok("", s);
        }
        if (email.isEmpty() || email.equalsIgnoreCase(str(d, "OwnerEmail")))
            return fail(400, "Enter the email of the person to share with.");
        if (findIn(shares, "SharingEmail", email) != null)
            return fail(400, "The device is already shared with " + email + ".");
        JsonObject s = b.deepCopy();
        s.addProperty("DeviceId", str(d, "DeviceId"));
        JsonObject invited = accountByEmail(email);
        if (str(s, "SharingFullName").isEmpty() && invited != null)
            s.addProperty("SharingFullName", (str(invited, "FirstName") + " " + str(invited, "LastName")).trim());
        shares.add(s);
        return ok("The device is shared with " + email + ".");
    }

    // ------------------------------------------------------------------ subscriptions and offers

    /** The plans on offer, each marked Subscribed when the account has a recorded purchase of it. */
    private JsonArray plans(JsonObject account, String productCode) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("subscriptions")) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            if (!productCode.isEmpty() && !str(plan, "ProductCodes").toUpperCase(Locale.ROOT).contains(productCode.toUpperCase(Locale.ROOT)))
                continue;
            JsonObject bought = purchaseOf(account, str(plan, "SubscriptionProductId"));
            plan.addProperty("Subscribed", bought != null);
            if (bought != null) {
                plan.addProperty("EffeDate", str(bought, "EffeDate"));
                plan.addProperty("ExpDate", str(bought, "ExpDate"));
            }
            list.add(plan);
        }
        return list;
    }

    private JsonObject purchaseOf(JsonObject account, String productId) {
        for (JsonObject p : purchases)
            if (str(p, "AccountId").equals(str(account, "AccountId")) && str(p, "SubscriptionProductId").equals(productId))
                return p;
        return null;
    }

    JsonArray subscribedProducts(JsonObject account) {
        JsonArray list = new JsonArray();
        for (JsonElement e : plans(account, "")) {
            JsonObject plan = e.getAsJsonObject();
            if (!bool(plan, "Subscribed"))
                continue;
            JsonObject p = new JsonObject();
            p.addProperty("accountId", str(account, "AccountId"));
            p.addProperty("productCode", str(plan, "SubscriptionProductCode"));
            p.addProperty("productName", str(plan, "SubscriptionProductName"));
            list.add(p);
        }
        return list;
    }

    private JsonObject plan(String productId) {
        for (JsonElement e : seed.getAsJsonArray("subscriptions"))
            if (str(e.getAsJsonObject(), "SubscriptionProductId").equals(productId))
                return e.getAsJsonObject();
        return null;
    }

    /** A seeded, active offer in its validity window, for the product when one is named. */
    private JsonObject offer(String code, String productId) {
        String today = LocalDate.now().toString();
        for (JsonElement e : seed.getAsJsonArray("offerCodes")) {
            JsonObject o = e.getAsJsonObject();
            if (code.trim().equalsIgnoreCase(str(o, "OfferCode")) && bool(o, "Active")
                    && today.compareTo(str(o, "ValidFrom")) >= 0 && today.compareTo(str(o, "ValidTo")) <= 0
                    && (productId.isEmpty() || productId.equals(str(o, "SubscriptionProductId"))))
                return o;
        }
        return null;
    }

    void recordPurchase(JsonObject account, String productId, String planId, String period, String transId, String offerCode) {
        JsonObject p = new JsonObject();
        p.addProperty("AccountId", str(account, "AccountId"));
        p.addProperty("SubscriptionProductId", productId);
        p.addProperty("PlanId", planId);
        p.addProperty("BillingPeriod", period);
        p.addProperty("PaymentTransId", transId);
        p.addProperty("OfferCode", offerCode);
        LocalDate now = LocalDate.now();
        p.addProperty("EffeDate", now.toString());
        p.addProperty("ExpDate", ("Annual".equalsIgnoreCase(period) || !offerCode.isEmpty() ? now.plusYears(1) : now.plusMonths(1)).toString());
        purchases.removeIf(old -> str(old, "AccountId").equals(str(account, "AccountId")) && str(old, "SubscriptionProductId").equals(productId));
        purchases.add(p);
    }

    /** Records a purchase: it needs the store's payment transaction, which billing never makes here. */
    private Object accountSubscription(Req r) {
        JsonObject b = r.obj();
        String productId = str(b, "SubscriptionProductId");
        if (plan(productId) == null)
            return fail(404, "Unknown subscription plan.");
        // Any non-empty PaymentTransId is accepted; nothing here checks it with a store.
        if (str(b, "PaymentTransId").isEmpty())
            return fail(402, "The payment could not be verified.");
        recordPurchase(r.user, productId, str(b, "PlanId"), str(b, "BillingPeriod"), str(b, "PaymentTransId"), str(b, "OfferCode"));
        return ok("Subscription saved.");
    }

    private Object verifyOffer(Req r) {
        JsonObject o = offer(str(r.key, "OfferCode"), str(r.key, "SubscriptionProductId"));
        if (o == null)
            return fail(404, "Invalid offer code");
        JsonArray result = new JsonArray();
        result.add(o);
        return ok("", result);
    }

    /** Checks an offer code; a valid one still needs a purchase, so nothing is recorded. */
    private Object applyOffer(Req r) {
        if (offer(str(r.obj(), "OfferCode"), "") == null)
            return fail(404, "Invalid offer code");
        // Even a valid code is answered with 402 and records nothing; a purchase is recorded only
        // through AccountSubscription or ApiStandIn.recordPurchase.
        return fail(402, "This offer needs a purchase in the subscription screen.");
    }

    // ------------------------------------------------------------------ speech and files

    /** The spoken zone name: a short WAV tone whose pitch follows the name, sent as Base64 text. */
    private Object speech(Req r) {
        String zone = str(r.obj(), "ZoneName").trim();
        if (zone.isEmpty())
            return Reply.json(400, message("ZoneName is required."));
        // Not speech: the name only picks one of eight pitches, 55 Hz apart from 440 Hz, so a hash
        // that leaves 3 gives 440 + 3 × 55 = 605 Hz, lasting 300 ms.
        byte[] wav = tone(440 + Math.floorMod(zone.toLowerCase(Locale.ROOT).hashCode(), 8) * 55, 300);
        return new Reply(200, "text/plain", Base64.getEncoder().encode(wav));
    }

    /** An 8 kHz, 8-bit mono WAV sine tone. */
    static byte[] tone(int hz, int millis) {
        int rate = 8000;
        int n = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, n, 4);
        for (int i = 0; i < n; i++)
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((value >> (8 * i)) & 0xff);
    }

    /** A firmware image for a seeded product: a small header naming it, then filler bytes. */
    private Object firmwareFile(Req r) {
        String name = r.seg.get(2);
        for (JsonElement p : seed.getAsJsonArray("products"))
            if (name.equalsIgnoreCase(str(p.getAsJsonObject(), "ProductCode") + ".bin")) {
                // Not a real image: always 4096 bytes, the header line followed by each byte's own
                // index cut to 8 bits.
                byte[] image = new byte[4096];
                byte[] header = ("FIRMWARE " + str(p.getAsJsonObject(), "ProductCode") + "\n").getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(header, 0, image, 0, header.length);
                for (int i = header.length; i < image.length; i++)
                    image[i] = (byte) i;
                return new Reply(200, "application/octet-stream", image);
            }
        return Reply.json(404, message("No such file."));
    }

    // ------------------------------------------------------------------ helpers

    JsonObject accountByEmail(String email) {
        for (JsonObject a : accounts)
            if (str(a, "Email").equalsIgnoreCase(email.trim()))
                return a;
        return null;
    }

    JsonObject accountById(String id) {
        if (id == null)
            return null;
        for (JsonObject a : accounts)
            if (str(a, "AccountId").equals(id))
                return a;
        return null;
    }

    private JsonObject publicAccount(JsonObject account) {
        JsonObject a = new JsonObject();
        for (String k : new String[]{"AccountId", "Email", "FirstName", "LastName", "MiddleName", "PostalCode", "CellPhone", "TimeZone", "TimeZoneName", "IsOwner"})
            if (account.has(k))
                a.add(k, account.get(k));
        a.addProperty("ActionUserId", str(account, "AccountId"));
        return a;
    }

    private String timeZoneName(int id) {
        for (JsonElement z : seed.getAsJsonArray("timeZones"))
            if (num(z.getAsJsonObject(), "Id") == id)
                return str(z.getAsJsonObject(), "Name");
        return "";
    }

    private JsonObject identity(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("DeviceId", str(d, "DeviceId"));
        o.addProperty("DeviceName", str(d, "DeviceType"));
        o.addProperty("DeviceNickName", str(d, "DeviceNickName"));
        return o;
    }

    Map<String, JsonElement> docs(String resource) {
        return docs.computeIfAbsent(resource, k -> new HashMap<>());
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", 0);
        o.addProperty("StatusCode", 200);
        o.addProperty("Message", message);
        return o;
    }

    static JsonObject ok(String message, JsonElement result) {
        JsonObject o = ok(message);
        o.add("Result", result);
        return o;
    }

    static JsonObject fail(int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", 1);
        o.addProperty("StatusCode", statusCode);
        o.addProperty("Message", message);
        o.addProperty("error_description", message);
        return o;
    }

    private static JsonObject notFound() {
        return fail(404, "Device not found.");
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static Reply oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return Reply.json(400, o);
    }

    private static JsonObject forgot(int status, String result, String accessToken) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("StatusCode", 200);
        o.addProperty("Result", result);
        if (accessToken != null)
            o.addProperty("AccessToken", accessToken);
        return o;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() && (o.get(key).getAsJsonPrimitive().isBoolean()
                ? o.get(key).getAsBoolean() : "true".equalsIgnoreCase(o.get(key).getAsString()));
    }

    static int num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? (int) Double.parseDouble(o.get(key).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** UTC time as yyyy-MM-dd'T'HH:mm:ss, the form the app parses (e.g. a timer's ActivatedOn). */
    private static String iso(long millis) {
        return utc().format(new Date(millis));
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static long parseIso(String text) {
        try {
            return utc().parse(text).getTime();
        } catch (java.text.ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
