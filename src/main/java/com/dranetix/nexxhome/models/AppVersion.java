/*
 * Gson model of a release check response: description, latest and previous release with detail and
 * date, and a firmware update flag with its message.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {

	@SerializedName("Description")
	@Expose
	private String description;

	/**
	 * The field named error is filled from the JSON key OSName, so getError and setError read and
	 * write that value, not an error message.
	 */
	@SerializedName("OSName")
	@Expose
	private String error;

	@SerializedName("LatestRelease")
	@Expose
	private String latestRelease;

	@SerializedName("LatestReleaseDetail")
	@Expose
	private String latestReleaseDetail;

	/**
	 * A primitive boolean, so a missing key reads as false and absence means no new firmware is
	 * reported.
	 */
	@SerializedName("IsNewFirmwareAvailable")
	@Expose
	private boolean newFirmwareAvailable;

	@SerializedName("NewFirmwareAvailableMessage")
	@Expose
	private String newFirmwareAvailableMessage;

	@SerializedName("PreviousRelease")
	@Expose
	private String previousRelease;

	/**
	 * The release date and versions stay raw strings; comparing or ordering them is left to
	 * callers.
	 */
	@SerializedName("ReleaseDate")
	@Expose
	private String releaseDate;

	public String getDescription() {
		return description;
	}

	public String getError() {
		return error;
	}

	public String getLatestRelease() {
		return latestRelease;
	}

	public String getLatestReleaseDetail() {
		return latestReleaseDetail;
	}

	public String getNewFirmwareAvailableMessage() {
		return newFirmwareAvailableMessage;
	}

	public String getPreviousRelease() {
		return previousRelease;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public boolean isNewFirmwareAvailable() {
		return newFirmwareAvailable;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setLatestRelease(String latestRelease) {
		this.latestRelease = latestRelease;
	}

	public void setLatestReleaseDetail(String latestReleaseDetail) {
		this.latestReleaseDetail = latestReleaseDetail;
	}

	public void setNewFirmwareAvailable(boolean newFirmwareAvailable) {
		this.newFirmwareAvailable = newFirmwareAvailable;
	}

	public void setNewFirmwareAvailableMessage(String newFirmwareAvailableMessage) {
		this.newFirmwareAvailableMessage = newFirmwareAvailableMessage;
	}

	public void setPreviousRelease(String previousRelease) {
		this.previousRelease = previousRelease;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

}
