/*
 * Gson model of a device's auto-open geofence settings: location, radii, time window, enter and
 * exit actions, agreement details and enable flags. It is also Serializable so it can travel
 * through Java serialization. Getters smooth over missing data: the activation mode falls back to
 * "Internet", and the enter and exit types fall back to an empty string, so callers can compare
 * them without null checks. Several flags have two accessor pairs that read and write the same
 * field.
 */
package com.dranetix.nexxhome.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutoOpen implements Serializable {

	@SerializedName("AgreedBy")
	@Expose
	private String agreedBy;

	@SerializedName("AgreedOn")
	@Expose
	private String agreedOn;

	@SerializedName("ComplianceStatements")
	@Expose
	private String complianceStatements;

	/**
	 * Both radii are primitive ints, so a missing key leaves 0; no range check happens here.
	 */
	@SerializedName("DefaultRadius")
	@Expose
	private int defaultRadius;

	@SerializedName("DeviceId")
	@Expose
	private String deviceId;

	@SerializedName("DeviceName")
	@Expose
	private String deviceName;

	@SerializedName("DeviceNickName")
	@Expose
	private String deviceNickName;

	@SerializedName(value = "DeviceType")
	@Expose
	private String deviceType;

	@SerializedName("EndTime")
	@Expose
	private String endTime;

	@SerializedName("HelpText")
	@Expose
	private String helpText;

	/**
	 * Mapped from IsAutoOpenEnabled; isEnabled, isIsEnabled, setEnabled and setIsEnabled all touch
	 * this one field.
	 */
	@SerializedName("IsAutoOpenEnabled")
	@Expose
	private boolean isEnabled;

	@SerializedName("IsAutoCloseEnabled")
	@Expose
	private boolean isAutoCloseEnabled;

	@SerializedName("IsAutoUpdate")
	@Expose
	private boolean isAutoUpdate;

	/**
	 * Coordinates arrive as strings and are not parsed or range-checked here, so callers convert
	 * them before use.
	 */
	@SerializedName("Latitude")
	@Expose
	private String latitude;

	@SerializedName("Longitude")
	@Expose
	private String longitude;

	@SerializedName("OnEnterActivationType")
	@Expose
	private String onEnterActivationType;

	@SerializedName("OnExitActivationType")
	@Expose
	private String onExitActivationType;

	@SerializedName("PreferredRadius")
	@Expose
	private int preferredRadius;

	@SerializedName("StartTime")
	@Expose
	private String startTime;

	/**
	 * Public, so Gson and any caller can write null or empty straight into it; only the getter and
	 * setter apply the fallback.
	 */
	@SerializedName("AutoOpenActivationMode")
	@Expose
	public String autoOpenActivationMode;

	public String getAgreedBy() {
		return agreedBy;
	}

	public String getAgreedOn() {
		return agreedOn;
	}

	public String getAutoOpenActivationMode() {
		// TextUtils.isEmpty is true for null and for "", so JSON with "AutoOpenActivationMode": ""
		// yields "Internet" here, while any non-empty value passes through unchanged.
		return TextUtils.isEmpty(autoOpenActivationMode) ? "Internet" : autoOpenActivationMode;
	}

	public String getComplianceStatements() {
		return complianceStatements;
	}

	public int getDefaultRadius() {
		return defaultRadius;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceNickName() {
		return deviceNickName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getHelpText() {
		return helpText;
	}

	/**
	 * Same field as isAutoUpdate; setAutoUpdate and setIsAutoUpdate both write it.
	 */
	public boolean isIsAutoUpdate() {
		return isAutoUpdate;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getOnEnterActivationType() {
		// Null becomes "", so calling equals on the result never throws; an empty string from JSON
		// is returned as is.
		if (onEnterActivationType == null) return "";
		return onEnterActivationType;
	}

	public String getOnExitActivationType() {
		if (onExitActivationType == null) return "";
		return onExitActivationType;
	}

	public int getPreferredRadius() {
		return preferredRadius;
	}

	public String getStartTime() {
		return startTime;
	}

	public boolean isAutoUpdate() {
		return isAutoUpdate;
	}

	public boolean isAutoCloseEnabled() {
		return isAutoCloseEnabled;
	}

	public boolean isIsEnabled() {
		return isEnabled;
	}

	public void setAgreedBy(String agreedBy) {
		this.agreedBy = agreedBy;
	}

	public void setAgreedOn(String agreedOn) {
		this.agreedOn = agreedOn;
	}

	public void setAutoCloseEnabled(boolean autoCloseEnabled) {
		isAutoCloseEnabled = autoCloseEnabled;
	}

	public void setAutoOpenActivationMode(String autoOpenActivationMode) {
		// Normalizes at write time too, so after this setter the raw field is never empty. Gson
		// bypasses the setter, which is why the getter repeats the check.
		this.autoOpenActivationMode = TextUtils.isEmpty(autoOpenActivationMode) ? "Internet" : autoOpenActivationMode;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		isAutoUpdate = autoUpdate;
	}

	public void setComplianceStatements(String complianceStatements) {
		this.complianceStatements = complianceStatements;
	}

	public void setDefaultRadius(int defaultRadius) {
		this.defaultRadius = defaultRadius;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceNickName(String deviceNickName) {
		this.deviceNickName = deviceNickName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public void setIsAutoUpdate(boolean autoUpdate) {
		isAutoUpdate = autoUpdate;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setOnEnterActivationType(String onEnterActivationType) {
		this.onEnterActivationType = onEnterActivationType;
	}

	public void setOnExitActivationType(String onExitActivationType) {
		this.onExitActivationType = onExitActivationType;
	}

	public void setPreferredRadius(int preferredRadius) {
		this.preferredRadius = preferredRadius;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

}
