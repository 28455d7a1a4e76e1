/*
 * Pairs an account id with a post type string. Its keys, accountId and postType, are lowercase,
 * unlike the capitalized keys of the other models here, so the JSON must use this exact spelling.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostType {

    @SerializedName("accountId")
    @Expose
    private String accountId;
    @SerializedName("postType")
    @Expose
    private String postType;

    public String getAccountId() {
        return accountId;
    }

    public String getPostType() {
        return postType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }
}
