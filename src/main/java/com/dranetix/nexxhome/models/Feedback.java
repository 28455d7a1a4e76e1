/*
 * Holds a feedback message as JSON fields: the sender's email, a subject, the message body, and
 * the product name and product code it concerns. Each field is bound to a fixed key by Gson.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Feedback implements Serializable {

    /**
     * Stored exactly as set; no check is made here on the email's format.
     */
    @SerializedName("AccountEmail")
    @Expose
    private String accountEmail;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("Product")
    @Expose
    private String product;
    @SerializedName("ProductCode")
    @Expose
    private String productCode;
    @SerializedName("Subject")
    @Expose
    private String subject;

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

}
