/*
 * Static helpers that call a device's local HTTP API through Retrofit and pass each result to an
 * ApiResponse callback. Every call builds a fresh Retrofit via getConfigClient(), whose client
 * logs headers, allows 120 s timeouts and refuses requests when offline through
 * DeviceConnectivityInterceptor. Calls run asynchronously with enqueue, and a null callback is
 * allowed and simply skipped. Only configWiFiDevice calls NetworkUtil's unregisterForcefullyWiFi,
 * on both outcomes, and it holds back a successful reply for 40 seconds before reporting it.
 */
package com.dranetix.nexxhome.apis;

import android.os.Handler;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.models.DeviceHeartBeat;
import com.dranetix.nexxhome.models.DeviceWiFiVersion;
import com.dranetix.nexxhome.models.NetworkResult;
import com.dranetix.nexxhome.models.WiFiDeviceConfigRequest;
import com.dranetix.nexxhome.models.WiFiDeviceConfigResponse;
import com.dranetix.nexxhome.models.WiFiDeviceInfo;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeviceWiFiConfigApiClient {

    /**
     * Each no-argument getConfigClient() call clears this and assigns a new instance, so it only
     * holds the most recently built client.
     */
    private static Retrofit retrofit = null;
    /**
     * Read once at class load from the nexx.device.url system property, with the default used when
     * the property is unset. Retrofit requires a base URL ending in "/", so relative paths such as
     * "config" resolve beneath it.
     */
    public static final String BASE_URL = System.getProperty("nexx.device.url", "http://10.10.75.75/");

    /**
     * Sends bean as a PUT to "config". Any HTTP response, successful or not, goes to onSuccess,
     * and only transport errors reach onFailed.
     */
    public static void configWiFiDevice(final WiFiDeviceConfigRequest bean, final ApiResponse apiResponse) {
        DeviceWiFiConfigApiInterface apiService = getConfigClient().create(DeviceWiFiConfigApiInterface.class);
        apiService.configWiFiDevice(bean).enqueue(new Callback<WiFiDeviceConfigResponse>() {
            @Override
            public void onFailure(Call<WiFiDeviceConfigResponse> call, Throwable t) {
                // This runs before the null check on apiResponse, so the unregister happens even
                // when the caller passed no callback.
                NetworkUtil.getInstance().unregisterForcefullyWiFi();
                if (apiResponse != null) {
                    apiResponse.onFailed(t);
                }
            }

            @Override
            public void onResponse(Call<WiFiDeviceConfigResponse> call, Response<WiFiDeviceConfigResponse> response) {
                NetworkUtil.getInstance().unregisterForcefullyWiFi();
                final Response<WiFiDeviceConfigResponse> r = response;

                // Non-200 responses are forwarded to onSuccess at once, like the getters below.
                if (apiResponse != null) {
                    // Example: a 200 whose body reports isSuccess() true is reported after 40 s. A
                    // 200 with isSuccess() false is passed on immediately, so callers must inspect
                    // the response themselves.
                    if ((response.code() == 200) && r.body().isSuccess()) {
                        // new Handler() binds to the Looper of the thread running onResponse.
                        // 40*1000 ms is 40 s, and the caller hears nothing during that wait.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                apiResponse.onSuccess(r);
                            }
                        }, 40*1000);
                    } else {
                        apiResponse.onSuccess(response);
                    }

                }
            }
        });
    }

    /**
     * GETs "device-info" and hands every HTTP response to onSuccess whatever its status code. Only
     * transport errors such as timeouts reach onFailed.
     */
    public static void getWiFiDeviceInfo(final ApiResponse apiResponse) {
        DeviceWiFiConfigApiInterface apiService = getConfigClient().create(DeviceWiFiConfigApiInterface.class);
        apiService.getWiFiDeviceInfo().enqueue(new Callback<WiFiDeviceInfo>() {
            @Override
            public void onFailure(Call<WiFiDeviceInfo> call, Throwable t) {
                if (apiResponse != null) {
                    apiResponse.onFailed(t);
                }
            }

            @Override
            public void onResponse(Call<WiFiDeviceInfo> call, Response<WiFiDeviceInfo> response) {
                if (apiResponse != null) {
                    apiResponse.onSuccess(response);
                }
            }
        });
    }

    /**
     * Same pattern as getWiFiDeviceInfo, against the "heart" endpoint.
     */
    public static void getDeviceHeartBeat(final ApiResponse apiResponse) {
        DeviceWiFiConfigApiInterface apiService = getConfigClient().create(DeviceWiFiConfigApiInterface.class);
        apiService.getWiFIDeviceHeartBeat().enqueue(new Callback<DeviceHeartBeat>() {
            @Override
            public void onFailure(Call<DeviceHeartBeat> call, Throwable t) {
                if (apiResponse != null) {
                    apiResponse.onFailed(t);
                }
            }

            @Override
            public void onResponse(Call<DeviceHeartBeat> call, Response<DeviceHeartBeat> response) {
                if (apiResponse != null) {
                    apiResponse.onSuccess(response);
                }
            }
        });
    }

    /**
     * Same pattern, against "networks".
     */
    public static void getWiFiNetworks(final ApiResponse apiResponse) {
        DeviceWiFiConfigApiInterface apiService = getConfigClient().create(DeviceWiFiConfigApiInterface.class);
        apiService.getWiFiNetworks().enqueue(new Callback<NetworkResult>() {
            @Override
            public void onFailure(Call<NetworkResult> call, Throwable t) {
                if (apiResponse != null) {
                    apiResponse.onFailed(t);
                }
            }

            @Override
            public void onResponse(Call<NetworkResult> call, Response<NetworkResult> response) {
                if (apiResponse != null) {
                    apiResponse.onSuccess(response);
                }
            }
        });
    }

    /**
     * Same pattern, against "version".
     */
    public static void getWiFiDeviceVersion(final ApiResponse apiResponse) {
        DeviceWiFiConfigApiInterface apiService = getConfigClient().create(DeviceWiFiConfigApiInterface.class);
        apiService.getWiFiDeviceVersion().enqueue(new Callback<DeviceWiFiVersion>() {
            @Override
            public void onFailure(Call<DeviceWiFiVersion> call, Throwable t) {
                if (apiResponse != null) {
                    apiResponse.onFailed(t);
                }
            }

            @Override
            public void onResponse(Call<DeviceWiFiVersion> call, Response<DeviceWiFiVersion> response) {
                if (apiResponse != null) {
                    apiResponse.onSuccess(response);
                }
            }
        });
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call instead of caching them, so each
     * request starts with its own connection pool.
     */
    public static Retrofit getConfigClient() {
        retrofit = null;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines and headers, but not bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Lets OkHttp silently retry some connection-level failures. Combined with the two 120 s
        // limits, an unreachable device can hold a call for several minutes.
        httpClient.retryOnConnectionFailure(true);
        httpClient.readTimeout(120, TimeUnit.SECONDS);
        httpClient.connectTimeout(120, TimeUnit.SECONDS);
        httpClient.addInterceptor(interceptor);
        // Application interceptors run in the order they are added, so the logger runs first. The
        // Connection: close header added by the connectivity interceptor is therefore absent from
        // the logged request, and the request is logged even when the connectivity check then
        // throws.
        httpClient.addInterceptor(new DeviceConnectivityInterceptor(NexxHomeApplication.appContext));

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit;
    }

    /**
     * Same client settings as the no-argument version, but for a caller-given base URL, which must
     * end in "/". Returns a new local Retrofit and leaves the static field untouched.
     */
    public static Retrofit getConfigClient(final String baseUrl) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.retryOnConnectionFailure(true);
        httpClient.readTimeout(120, TimeUnit.SECONDS);
        httpClient.connectTimeout(120, TimeUnit.SECONDS);
        httpClient.addInterceptor(interceptor);
        httpClient.addInterceptor(new DeviceConnectivityInterceptor(NexxHomeApplication.appContext));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit;
    }

}
