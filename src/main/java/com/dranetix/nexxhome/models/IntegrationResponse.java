/*
 * Gson model that adds the Result object, read into an IntegrationSummery, to the common envelope;
 * it is null when the reply omits it.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's integration settings in Result.
 */
public class IntegrationResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private IntegrationSummery integrationSummery;

    public IntegrationSummery getIntegrationSummery() {
        return integrationSummery;
    }
}
