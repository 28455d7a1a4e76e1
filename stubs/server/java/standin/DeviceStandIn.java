// Device stand-in: a plain stand-in for a device's own access-point HTTP API (DeviceWiFiConfigApiInterface) on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers what the app asks a device whose access point the phone has joined: GET heart and
 * device-info, and PUT config, which it keeps and accepts unless it names no Wi-Fi SSID. The setting
 * nexx.device.url points the app here. Tests start it, reset() it between tests, stop() it to play
 * a device that does not answer, and read the Wi-Fi settings it was given through lastConfig().
 */
public final class DeviceStandIn {

    /** The device id the device reports, as a device's MAC-like id. */
    public static final String DEVICE_ID = "5ccf7f0a1b2c";

    private static DeviceStandIn running;

    private final HttpServer server;
    private JsonObject lastConfig;

    private DeviceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply = new JsonObject();
            int code = 200;
            if (path.equals("/heart")) {
                reply.addProperty("heart", "beat");
            } else if (path.equals("/device-info")) {
                reply.addProperty("device_id", DEVICE_ID);
                reply.addProperty("homie_version", "2.0.0");
                JsonObject firmware = new JsonObject();
                firmware.addProperty("name", "nexx-firmware");
                firmware.addProperty("version", "3.2.0");
                reply.add("firmware", firmware);
                reply.add("nodes", new JsonArray());
            } else if (path.equals("/config") && exchange.getRequestMethod().equals("PUT")) {
                JsonObject config = JsonParser.parseString(body).getAsJsonObject();
                JsonElement ssid = config.has("wifi") ? config.getAsJsonObject("wifi").get("ssid") : null;
                if (ssid == null || !ssid.isJsonPrimitive() || ssid.getAsString().isEmpty()) {
                    code = 400;
                    reply.addProperty("error", "wifi.ssid is required");
                } else {
                    synchronized (this) {
                        lastConfig = config;
                    }
                }
                reply.addProperty("success", code == 200);
            } else {
                code = 404;
                reply.addProperty("error", "not found");
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        }
    }

    /** Starts the stand-in on the port, or returns the one already running. */
    public static synchronized DeviceStandIn start(int port) {
        if (running == null) {
            try {
                running = new DeviceStandIn(port);
            } catch (IOException e) {
                throw new IllegalStateException("device stand-in cannot listen on 127.0.0.1:" + port, e);
            }
        }
        return running;
    }

    /** Stops the device, so requests to it are refused. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Forgets the settings the device was given. */
    public static synchronized void reset() {
        if (running != null) {
            synchronized (running) {
                running.lastConfig = null;
            }
        }
    }

    /** The last body PUT to config (wifi, mqtt, device_id, ...), or null. */
    public static synchronized JsonElement lastConfig() {
        if (running == null) {
            return null;
        }
        synchronized (running) {
            return running.lastConfig == null ? null : running.lastConfig.deepCopy();
        }
    }
}
