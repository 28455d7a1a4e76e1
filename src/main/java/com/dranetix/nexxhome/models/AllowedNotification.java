/*
 * Gson model of which notification channels are enabled: three boolean flags and a voice call
 * value of unfixed type.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllowedNotification {

	@SerializedName("Email")
	@Expose
	private boolean email;

	@SerializedName("Push")
	@Expose
	private boolean push;

	@SerializedName("Sms")
	@Expose
	private boolean sms;

	/**
	 * Typed as Object, so its runtime type follows the JSON: Boolean, String, Double, a map, or
	 * null.
	 */
	@SerializedName("VoiceCall")
	@Expose
	private Object voiceCall;

	public boolean getEmail() {
		return email;
	}

	public boolean getPush() {
		return push;
	}

	public boolean getSms() {
		return sms;
	}

	public Object getVoiceCall() {
		return voiceCall;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}

	public void setVoiceCall(Object voiceCall) {
		this.voiceCall = voiceCall;
	}

}
