/*
 * Package-private Gson model holding a server endpoint's dom, host and port strings. The port
 * stays a String, so callers convert it before numeric use.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Api {

	@SerializedName("dom")
	@Expose
	private String dom;

	@SerializedName("host")
	@Expose
	private String host;

	@SerializedName("port")
	@Expose
	private String port;

	public String getDom() {
		return dom;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public void setDom(String dom) {
		this.dom = dom;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
