/*
 * Assembles the configuration payload for a Wi-Fi device as one Gson-mapped object: top-level
 * identity strings plus three nested blocks for Wi-Fi credentials, MQTT broker settings and the
 * Ota settings. Callers fill it through setters, and Gson writes each field under the exact key in
 * its @SerializedName. Those keys mix snake_case, such as device_id and base_topic, with
 * camelCase, such as userId and accountId. Each nested block is a separate object referenced from
 * here, so a block left unset stays null and, under Gson's default settings, is left out of the
 * output.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WiFiDeviceConfigRequest {

    /**
     * The identity strings carry no checks here: empty strings are written exactly as set, and
     * nulls are left out under Gson's default settings.
     */
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("userAccount")
    private String userAccount;

    /**
     * Serialized under device_id, while the neighbouring identity fields use camelCase keys, so
     * changing this annotation changes the wire format.
     */
    @Expose
    @SerializedName("device_id")
    private String deviceId;

    @Expose
    @SerializedName("wifi")
    private ConfigWifi wifi;

    @Expose
    @SerializedName("mqtt")
    private Mqtt mqtt;

    @Expose
    @SerializedName("ota")
    private Ota ota;

    @Expose
    @SerializedName("accountId")
    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Mqtt getMqtt() {
        return mqtt;
    }

    public String getName() {
        return name;
    }

    public Ota getOta() {
        return ota;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserId() {
        return userId;
    }

    public ConfigWifi getWifi() {
        return wifi;
    }

    public void setAccountId(String myAccountId) {
        this.accountId = myAccountId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMqtt(Mqtt mqtt) {
        this.mqtt = mqtt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOta(Ota ota) {
        this.ota = ota;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWifi(ConfigWifi wifi) {
        this.wifi = wifi;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation, putting string fields in single quotes and calling
        // each nested block's own toString; a null field or block prints as null without failing.
        return "WiFiDeviceConfigRequest{" +
                "name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", wifi=" + wifi +
                ", mqtt=" + mqtt +
                ", ota=" + ota +
                ", accountId='" + accountId + '\'' +
                '}';
    }

    /**
     * Static, so Gson or any caller can create it without an enclosing WiFiDeviceConfigRequest; it
     * holds the network name and password written under ssid and password.
     */
    public static class ConfigWifi {
        @Expose
        @SerializedName("ssid")
        private String ssid;

        @Expose
        @SerializedName("password")
        private String password;

        public String getPassword() {
            return password;
        }

        public String getSsid() {
            return ssid;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        @Override
        public String toString() {
            // Returns both fields in readable form; the outer toString embeds this text after
            // wifi=.
            return "ConfigWifi{" +
                    "ssid='" + ssid + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }
    }

    /**
     * Broker connection settings. Port is a primitive int, so an unset port serializes as 0, and
     * auth and ssl serialize as false unless they are set.
     */
    public static class Mqtt {
        @Expose
        @SerializedName("host")
        private String host;

        @Expose
        @SerializedName("port")
        private int port;

        @Expose
        @SerializedName("auth")
        private boolean auth;

        /**
         * Written under base_topic in snake_case, unlike the Java field name.
         */
        @Expose
        @SerializedName("base_topic")
        private String baseTopic;

        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("password")
        private String password;

        @Expose
        @SerializedName("ssl")
        private boolean ssl;

        @Expose
        @SerializedName("fingerprint")
        private String fingerprint;

        public String getBaseTopic() {
            return baseTopic;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public String getHost() {
            return host;
        }

        public String getPassword() {
            return password;
        }

        public int getPort() {
            return port;
        }

        public String getUsername() {
            return username;
        }

        public boolean isAuth() {
            return auth;
        }

        public boolean isSsl() {
            return ssl;
        }

        public void setAuth(boolean auth) {
            this.auth = auth;
        }

        public void setBaseTopic(String baseTopic) {
            this.baseTopic = baseTopic;
        }

        public void setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setSsl(boolean ssl) {
            this.ssl = ssl;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        @Override
        public String toString() {
            // Follows the same pattern as the outer toString, listing every field in declaration
            // order.
            return "Mqtt{" +
                    "host='" + host + '\'' +
                    ", port=" + port +
                    ", auth=" + auth +
                    ", baseTopic='" + baseTopic + '\'' +
                    ", username='" + username + '\'' +
                    ", password='" + password + '\'' +
                    ", ssl=" + ssl +
                    ", fingerprint='" + fingerprint + '\'' +
                    '}';
        }
    }

    /**
     * Groups an enabled flag with host, port and path, kept as separate values. Nothing here joins
     * them into one address, and an unset port serializes as 0.
     */
    public static class Ota {

        @Expose
        @SerializedName("enabled")
        private boolean enabled;

        @Expose
        @SerializedName("host")
        private String host;

        @Expose
        @SerializedName("port")
        private int port;

        @Expose
        @SerializedName("path")
        private String path;

        public String getHost() {
            return host;
        }

        public String getPath() {
            return path;
        }

        public int getPort() {
            return port;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPort(int port) {
            this.port = port;
        }

        @Override
        public String toString() {
            // Prints the four fields on one line in the same style as the outer toString, and the
            // outer output nests this text inside its ota= entry.
            return "Ota{" +
                    "enabled=" + enabled +
                    ", host='" + host + '\'' +
                    ", port=" + port +
                    ", path='" + path + '\'' +
                    '}';
        }
    }
}
