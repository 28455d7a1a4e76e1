/*
 * Gson model for accessory readings: each JSON key (CO, COIndicatorName, Temperature) maps by
 * @SerializedName onto a String field, read and written through plain accessors.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessoryDetails {
	/**
	 * Readings stay strings, so callers parse numbers themselves; an absent key leaves the field
	 * null.
	 */
	@SerializedName("CO")
	@Expose
	private String co;

	@SerializedName("COIndicatorName")
	@Expose
	private String coIndicatorName;

	@SerializedName("Temperature")
	@Expose
	private String temperature;

	public String getCo() {
		return co;
	}

	public String getCoIndicatorName() {
		return coIndicatorName;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public void setCoIndicatorName(String coIndicatorName) {
		this.coIndicatorName = coIndicatorName;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
}
