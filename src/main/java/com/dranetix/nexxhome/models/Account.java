/*
 * Gson model of an account's user profile, mapped field by field from capitalized JSON keys
 * through @SerializedName and exposed with getters and setters. It implements Serializable so
 * instances can be passed through Java serialization.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Account implements Serializable {

	@SerializedName("AccountId")
	@Expose
	private String accountId;

	@SerializedName("ActionUserId")
	@Expose
	private String actionUserId;

	@SerializedName("Email")
	@Expose
	private String email;

	@SerializedName("FirstName")
	@Expose
	private String firstName;

	@SerializedName("IsOwner")
	@Expose
	private boolean isOwner;

	@SerializedName("LastName")
	@Expose
	private String lastName;

	/**
	 * Typed as Object, so Gson fills it with whatever JSON type arrives: a String, a Double for
	 * numbers, a map for objects, or null.
	 */
	@SerializedName("MiddleName")
	@Expose
	private Object middleName;

	@SerializedName("Model")
	@Expose
	private Object model;

	/**
	 * The Java name differs from the JSON key CellPhone; only the annotation string decides the
	 * mapping.
	 */
	@SerializedName("CellPhone")
	@Expose
	private String phoneNo;

	@SerializedName("PostalCode")
	@Expose
	private String postalCode;

	/**
	 * A primitive int, so an absent key leaves 0 rather than null.
	 */
	@SerializedName("TimeZone")
	@Expose
	private int timeZone;

	@SerializedName("TimeZoneName")
	@Expose
	private String timeZoneName;

	public String getAccountId() {
		return accountId;
	}

	public String getActionUserId() {
		return actionUserId;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Object getMiddleName() {
		return middleName;
	}

	public Object getModel() {
		return model;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}

	/**
	 * This and isOwner read the same field, and setIsOwner and setOwner both write it, so either
	 * pair can be used interchangeably.
	 */
	public boolean isIsOwner() {
		return isOwner;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setActionUserId(String actionUserId) {
		this.actionUserId = actionUserId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddleName(Object middleName) {
		this.middleName = middleName;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public void setOwner(boolean owner) {
		isOwner = owner;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}

}
