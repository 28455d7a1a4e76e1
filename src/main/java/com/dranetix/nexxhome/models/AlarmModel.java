/*
 * Gson model of an alarm panel's brand, model, image and activity timestamp, plus three codes that
 * carry no serialization annotations.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlarmModel {
	/**
	 * The timestamp is kept as the raw string from JSON; no parsing happens here.
	 */
	@SerializedName("ActivityTimeStamp")
	@Expose
	private String activityTimeStamp;

	@SerializedName("BrandCode")
	@Expose
	private String brandCode;

	@SerializedName("BrandName")
	@Expose
	private String brandName;

	@SerializedName("ImageUrl")
	@Expose
	private String imageUrl;

	/**
	 * A primitive int, so a response without ModelId leaves 0.
	 */
	@SerializedName("ModelId")
	@Expose
	private int modelId;

	@SerializedName("ModelNumber")
	@Expose
	private String modelNumber;

	private String masterCode;

	private String installerCode;

	private String keypadNumber;

	public String getActivityTimeStamp() {
		return activityTimeStamp;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getInstallerCode() {
		return installerCode;
	}

	public String getKeypadNumber() {
		return keypadNumber;
	}

	public String getMasterCode() {
		return masterCode;
	}

	public int getModelId() {
		return modelId;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setActivityTimeStamp(String activityTimeStamp) {
		this.activityTimeStamp = activityTimeStamp;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setInstallerCode(String installerCode) {
		this.installerCode = installerCode;
	}

	public void setKeypadNumber(String keypadNumber) {
		this.keypadNumber = keypadNumber;
	}

	public void setMasterCode(String masterCode) {
		this.masterCode = masterCode;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
}
