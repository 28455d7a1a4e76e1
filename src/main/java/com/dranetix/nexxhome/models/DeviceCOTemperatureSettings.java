/*
 * Bundles one device identifier with its temperature and CO settings, its allowed notifications,
 * and its temperature and CO event flags. Each nested object maps to its own JSON key. All nested
 * objects are created up front. A fresh instance, or one parsed from JSON lacking those keys,
 * therefore has non-null parts whose fields hold their own defaults.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceCOTemperatureSettings {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    /**
     * Typed as Object, so Gson parses whatever appears under "Model" into generic structures such
     * as maps, lists, strings and doubles rather than a specific class. Callers must inspect or
     * cast the value before use.
     */
    @SerializedName("Model")
    @Expose
    private Object model;


    /**
     * An explicit JSON null for this key, or a null passed to the setter, replaces this default,
     * and the getter then returns null. The same holds for the other eagerly built parts below.
     */
    @SerializedName("TemperatureSetting")
    @Expose
    private TemperatureSetting temperatureSetting = new TemperatureSetting();


    @SerializedName("COSetting")
    @Expose
    private COSetting cOSetting = new COSetting();

    @SerializedName("AllowedNotification")
    @Expose
    private AllowedNotification allowedNotification = new AllowedNotification();

    @SerializedName("TemperatureEvent")
    @Expose
    private TemperatureEvent temperatureEvent = new TemperatureEvent();

    @SerializedName("COEvent")
    @Expose
    private COEvent cOEvent = new COEvent();

    public AllowedNotification getAllowedNotification() {
        return allowedNotification;
    }

    public COEvent getCOEvent() {
        return cOEvent;
    }

    public COSetting getCOSetting() {
        return cOSetting;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Object getModel() {
        return model;
    }

    public TemperatureEvent getTemperatureEvent() {
        return temperatureEvent;
    }

    public TemperatureSetting getTemperatureSetting() {
        return temperatureSetting;
    }

    public void setAllowedNotification(AllowedNotification allowedNotification) {
        this.allowedNotification = allowedNotification;
    }

    public void setCOEvent(COEvent cOEvent) {
        this.cOEvent = cOEvent;
    }

    public void setCOSetting(COSetting cOSetting) {
        this.cOSetting = cOSetting;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public void setTemperatureEvent(TemperatureEvent temperatureEvent) {
        this.temperatureEvent = temperatureEvent;
    }

    public void setTemperatureSetting(TemperatureSetting temperatureSetting) {
        this.temperatureSetting = temperatureSetting;
    }
}
