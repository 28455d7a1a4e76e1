/*
 * Retrofit declarations of the device's HTTP endpoints: a PUT to "config" carrying a request body,
 * and GETs for "heart", "networks", "device-info" and "version". Paths resolve against the base
 * URL of whichever Retrofit creates the proxy.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeviceHeartBeat;
import com.dranetix.nexxhome.models.DeviceWiFiVersion;
import com.dranetix.nexxhome.models.NetworkResult;
import com.dranetix.nexxhome.models.WiFiDeviceConfigRequest;
import com.dranetix.nexxhome.models.WiFiDeviceConfigResponse;
import com.dranetix.nexxhome.models.WiFiDeviceInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface DeviceWiFiConfigApiInterface {

    /**
     * The bean is serialized by the converter registered on that Retrofit.
     */
    @PUT("config")
    Call <WiFiDeviceConfigResponse> configWiFiDevice(@Body WiFiDeviceConfigRequest bean);

    @GET("heart")
    Call <DeviceHeartBeat> getWiFIDeviceHeartBeat();

    @GET("networks")
    Call <NetworkResult> getWiFiNetworks();

    @GET("device-info")
    Call <WiFiDeviceInfo> getWiFiDeviceInfo();

    @GET("version")
    Call <DeviceWiFiVersion> getWiFiDeviceVersion();

}
