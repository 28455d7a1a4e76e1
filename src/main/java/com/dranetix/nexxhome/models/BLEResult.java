/*
 * Gson model of a command result: command name, master and installer values, version,
 * authentication, address, a status code under two key spellings, and a list of Wi-Fi entries.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BLEResult {
	@SerializedName("cmd")
	@Expose
	private String cmd;

	@SerializedName("master")
	@Expose
	private String master;

	@SerializedName("installer")
	@Expose
	private String installer;

	@SerializedName("version")
	@Expose
	private String version;

	@SerializedName("authentication")
	@Expose
	private String authentication;

	@SerializedName("address")
	@Expose
	private String address;

	/**
	 * The two status fields differ only in letter case. Gson matches keys case-sensitively, so a
	 * message using "statuscode" fills this one and leaves statusCode null, and the reverse.
	 */
	@SerializedName("statuscode")
	@Expose
	private Object statuscode;

	/**
	 * Typed as Object, so a JSON number such as 200 arrives as the Double 200.0, and a quoted
	 * "200" as a String; compare with care.
	 */
	@SerializedName("statusCode")
	@Expose
	private Object statusCode;

	/**
	 * Null when the message carries no wifiList key; an empty JSON array gives an empty list.
	 */
	@Expose
	@SerializedName("wifiList")
	private List<String> wifiList;

	public String getAddress() {
		return address;
	}

	public String getAuthentication() {
		return authentication;
	}

	public String getCmd() {
		return cmd;
	}

	public String getInstaller() {
		return installer;
	}

	public String getMaster() {
		return master;
	}

	public Object getStatusCode() {
		return statusCode;
	}

	public Object getStatuscode() {
		return statuscode;
	}

	public String getVersion() {
		return version;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setInstaller(String installer) {
		this.installer = installer;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public void setStatusCode(Object statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatuscode(Object statuscode) {
		this.statuscode = statuscode;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<String> getWifiList() {
		return wifiList;
	}

	public void setWifiList(List<String> wifiList) {
		this.wifiList = wifiList;
	}
}
