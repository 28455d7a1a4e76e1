/*
 * Wraps Retrofit calls to the device API behind one shared instance. getDevices fetches the home
 * device list with the stored bearer token, caches a successful body as JSON under
 * "offline_devices", and reports the outcome to a ServiceReponse. A 401 triggers
 * DeviceApiClient.refreshAccessToken and, if the refresh succeeds, repeats the whole request.
 * retrofitCallback is a generic callback that forwards results to the responseListener field and
 * retries a cloned call after a token refresh in the same way.
 */
package com.dranetix.nexxhome.apis;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.NexxResponse;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiClient<T> {

    /**
     * Created on the first getSharedInstance call; it is a raw type, so T is unchecked for
     * callers.
     */
    private static ApiClient sharedInstance;

    /**
     * Receives retrofitCallback results; while it is null, those results are dropped.
     */
    ApiResponse responseListener;

    /**
     * Gets or creates singleton instance of ApiClient.
     * @return ApiClient
     */
    public static ApiClient getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ApiClient();
        }
        return sharedInstance;
    }

    /**
     * Common error handlers and report failure
     * @param throwable - Throwable
     * @param reponse - ServiceReponse
     */
    void reportFailure(Throwable throwable, ServiceReponse<T> reponse) {
        // Any other throwable keeps these defaults: the generic message with code 400.
        String message = NexxHomeApplication.get_instance().getApplicationContext().getString(R.string.something_went_wrong);
        int code = 400;

        // Retrofit reports network problems such as no connection or a timeout as IOException;
        // these get the network-error message and code 404.
        if (throwable instanceof IOException) {
            message = NexxHomeApplication.get_instance().getApplicationContext().getString(R.string.error_net_not_found_no_pull);
            code = 404;
        }
        reponse.onFailed(message, code);
    }

    /**
     * Gets list of Home Devices from the API.
     * @param reponse - Reponse listener.
     */
    public void getDevices(final ServiceReponse reponse) {
        // Builds a new service proxy from DeviceApiClient's Retrofit instance on every call.
        NexxApiInterface NexxApiInterface = DeviceApiClient.getClient().create(NexxApiInterface.class);
        // The token is read on every call, so a retry uses whatever token is stored at that time.
        String token = AppPreference.getStringPreferences("prefKeyToken");
        // The header value is "bearer " plus the token; for example, token "abc" gives "bearer
        // abc".
        Call<NexxResponse<List<HomeDevice>>> call = NexxApiInterface.getDeviceList("bearer " + token);
        call.enqueue(new Callback<NexxResponse<List<HomeDevice>>>() {
            @Override
            public void onResponse(@NonNull Call<NexxResponse<List<HomeDevice>>> call, @NonNull Response<NexxResponse<List<HomeDevice>>> response) {
                // These are dismissed once any HTTP response arrives, whatever its code, but not
                // in onFailure.
                DialogUtil.dismissTimer();
                DialogUtil.dismissSnackbar();
                // With a null listener the response is ignored entirely, including the 401
                // refresh.
                if (reponse != null) {
                    if (response.code() == 401) {
                        // UnAuthorized Error
                        DeviceApiClient.refreshAccessToken(new DeviceApiClient.RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                // Retries by calling getDevices again with the same listener, so
                                // each further 401 starts another refresh.
                                getDevices(reponse);
                            }
                            @Override
                            public void onFailed() {
                                // The listener gets onFailed with 401 only when the app did not
                                // display its unauthorized alert.
                                boolean isDisplayed = NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                                if (!isDisplayed) {
                                    reponse.onFailed("unauthorized user", 401);
                                }
                            }
                        });
                    } else if (response.code() == 200) {
                        NexxResponse<List<HomeDevice>> responseData = response.body();
                        if (responseData != null) {
                            // Status 0 in the body means success even under HTTP 200. Any other
                            // status sends the server's message, or the generic one when that is
                            // empty, with the body's statusCode.
                            if (responseData.getStatus() == 0) {
                                // Success
                                Gson gson = new Gson();
                                // The whole response, not just the result list, is cached, even
                                // when the result is empty.
                                String json = gson.toJson(responseData);
                                AppPreference.setStringPreferences("offline_devices", json);
                                // onSuccess is called only for a non-empty result; a null or empty
                                // list, like a null body, produces no callback at all.
                                if (responseData.getResult() != null && !responseData.getResult().isEmpty()) {
                                    reponse.onSuccess(responseData);
                                }
                            } else {
                                String msg = NexxHomeApplication.get_instance().getApplicationContext().getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(responseData.getMessage())) {
                                    msg = responseData.getMessage();
                                }
                                reponse.onFailed(msg, responseData.getStatusCode());
                            }
                        }
                    } else {
                        // Any other HTTP code, for example 500, reports the generic message
                        // together with that code.
                        String msg = NexxHomeApplication.get_instance().getApplicationContext().getString(R.string.something_went_wrong);
                        reponse.onFailed(msg, response.code());
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<NexxResponse<List<HomeDevice>>> call, @NonNull Throwable t) {
                if (reponse != null) {
                    // Transport failures are mapped to a message and code by reportFailure.
                    reportFailure(t, reponse);
                }
            }
        });
    }

    /**
     * A single shared callback instance, so every call it handles reports to the same
     * responseListener.
     */
    Callback<T> retrofitCallback = new Callback<T>() {

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            if (responseListener != null) {
                if (response.code() == 401) {
                    // UnAuthorized Error
                    DeviceApiClient.refreshAccessToken(new DeviceApiClient.RefreshTokenListener() {
                        @Override
                        public void onRefresh() {
                            // A Retrofit Call can be executed only once, so a clone of the same
                            // request is enqueued with this callback to retry it.
                            call.clone().enqueue(retrofitCallback);
                        }
                        @Override
                        public void onFailed() {
                            // When the refresh fails, only the alert is shown and responseListener
                            // receives no call.
                            NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                        }
                    });
                } else {
                    // Every non-401 response goes to onSuccess, including error codes, so the
                    // listener must check the code itself.
                    responseListener.onSuccess(response);
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            if (responseListener != null) {
                responseListener.onFailed(t);
            }
        }
    };
}
