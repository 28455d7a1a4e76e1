/*
 * Requests a synthesized speech file for a text message from a separate speech service. getClient
 * builds one shared Retrofit instance on first use, with Gson conversion and an OkHttp client
 * carrying a ConnectivityInterceptor, and returns it afterwards. getSpeechFile wraps the message
 * in a SpeechRequest, sends it with a bearer token from preferences and, on a 401, asks
 * DeviceApiClient to refresh the token and then calls itself again. Other HTTP responses reach the
 * caller through onSuccess, and transport errors through onFailed.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.models.SpeechRequest;
import com.dranetix.nexxhome.utils.AppPreference;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SpeechClient {

    /**
     * Prefixed to the stored token; the trailing space separates the scheme from the token value.
     */
    public static final String AUTHORIZATION = "bearer ";
    /**
     * Cached statically, so every call after the first reuses the same Retrofit instance and its
     * OkHttp client.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new ConnectivityInterceptor(NexxHomeApplication.appContext));

            // The base URL comes from the nexx.speech.url system property when set, otherwise from
            // a built-in default; Retrofit requires it to end with a slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("nexx.speech.url", "https://api-speech.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    .build();

        }
        return retrofit;
    }

    public static void getSpeechFile(String message, ApiResponse apiResponse) {
        ApiInterface apiInterface = SpeechClient.getClient().create(ApiInterface.class);
        SpeechRequest please = new SpeechRequest();
        try {
            please.setZoneName(message);
        } catch (Exception ignored) {

        }
        // The token preference is read each time this method runs, so the retry after a refresh
        // reads it again.
        Call<ResponseBody> messageCall = apiInterface.getSpeechFile(AUTHORIZATION + AppPreference.getStringPreferences("prefKeyToken"),
                please);
        messageCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                // With a null listener the response is dropped and no token refresh is attempted.
                if (apiResponse != null) {
                    if (response.code() == 401) {
                        // Token expired: refresh it and retry the request
                        DeviceApiClient.refreshAccessToken(new DeviceApiClient.RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getSpeechFile(message, apiResponse);
                            }

                            @Override
                            public void onFailed() {
                                // When the refresh fails only the unauthorized alert is shown;
                                // apiResponse receives no callback.
                                NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                            }
                        });
                    } else {
                        // Every non-401 status, including other error codes, is delivered here, so
                        // the listener must check the code itself.
                        apiResponse.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (apiResponse != null) {
                    apiResponse.onFailed(t);
                }
            }
        });

    }

}
