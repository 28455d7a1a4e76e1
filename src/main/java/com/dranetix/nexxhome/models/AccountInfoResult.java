/*
 * Gson wrapper whose result list is filled from the JSON key subscribedProducts; it is null when
 * that key is absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountInfoResult implements Serializable {

	@SerializedName("subscribedProducts")
	@Expose
	private List<SubscribedProducts> result;

	public List<SubscribedProducts> getResult() {
		return result;
	}

	public void setResult(List<SubscribedProducts> result) {
		this.result = result;
	}
}
