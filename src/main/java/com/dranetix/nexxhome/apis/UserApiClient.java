/*
 * Each public method builds one Retrofit call from the client that DeviceApiClient shares and
 * hands it to the private enqueue helper, which forwards the reply unchanged. Unlike
 * SubscriptionClient, nothing here reacts to a 401. A failed login or a rejected refresh token
 * reaches onSuccess like any other status, so callers decide by response.code(). Request bodies
 * are either arguments passed straight to the interface or small HashMaps whose keys Email,
 * Password and Code name the fields sent.
 */
package com.dranetix.nexxhome.apis;

import androidx.annotation.NonNull;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.models.CreateAccount;
import com.dranetix.nexxhome.models.User;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static wrappers for the sign-in calls: login, token refresh, sign-up, password reset, the time
 * zone list and a reachability ping. They run before or outside a session, so no bearer token is
 * attached and a 401 is not refreshed. Every HTTP reply goes to callback.onSuccess as the raw
 * Retrofit Response, and transport failures to onFailed. A null callback drops the outcome.
 */
public class UserApiClient {

    /**
     * Signs in with the OAuth password grant. The reply body is the User holding the tokens.
     */
    public static void login(String email, String password, final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        // The first argument fixes the grant type. Email and password are passed as given, so any
        // trimming or checking is up to the caller.
        enqueue(apiService.login("password", email, password), callback);
    }

    /**
     * Asks for a new access token with the refresh token of the stored user. With no stored user
     * an empty refresh token is sent, which the server refuses.
     */
    public static void refereshToken(final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        User user = NexxHomeApplication.getLoggedInUser();
        // A missing user and a user without a refresh token both fall back to an empty string. For
        // example, a stored user whose getRefreshToken() is null still sends "".
        String refreshToken = user != null && user.getRefreshToken() != null ? user.getRefreshToken() : "";
        // A refusal here reaches onSuccess rather than DeviceApiClient's refresh, so a rejected
        // refresh token cannot start another refresh from this class.
        enqueue(apiService.refreshToken("refresh_token", refreshToken), callback);
    }

    /**
     * Creates the sign-in account. A reply with an AccessToken means the account was made; the
     * caller then registers it with the device API.
     */
    public static void registerAtSimpleTek(CreateAccount account, final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        enqueue(apiService.registerUser(account), callback);
    }

    /**
     * Asks the server to mail a password reset code to the given address.
     */
    public static void forgotPassword(String email, final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        Map<String, String> body = new HashMap<>();
        // A new map is built on each call, so nothing carries over between requests.
        body.put("Email", email);
        enqueue(apiService.forgotPassword(body), callback);
    }

    /**
     * Sets a new password for the address, proved by the mailed reset code.
     */
    public static void resetPassword(String email, String password, String code, final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        Map<String, String> body = new HashMap<>();
        body.put("Email", email);
        body.put("Password", password);
        body.put("Code", code);
        enqueue(apiService.resetPassword(body), callback);
    }

    /**
     * Fetches the time zones the user can pick. The reply body is a list of TimeZone.
     */
    public static void getTimeZoneList(final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        enqueue(apiService.getTimeZoneList(), callback);
    }

    /**
     * Checks that the API can be reached. Any HTTP reply counts and goes to onSuccess.
     */
    public static void getPing(final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        enqueue(apiService.getPing(), callback);
    }

    /**
     * Unlike SubscriptionClient's helper, it has no 401 branch and no retry argument. The typed
     * Response goes to onSuccess as it is, and the caller reads body() or code() itself.
     */
    private static <T> void enqueue(Call<T> call, final ApiResponse callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                if (callback != null)
                    callback.onSuccess(response);
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                // Retrofit calls onFailure for network errors and also for unexpected errors while
                // creating the request or processing the response.
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }
}
