/*
 * Sends subscription and offer code requests through the shared Retrofit client and routes every
 * reply through one private enqueue helper. Each public method builds its call with a token read
 * fresh from preferences. It also passes enqueue a lambda that calls the same public method again
 * with the same arguments. On a 401, enqueue asks DeviceApiClient for a token refresh and then
 * runs that lambda. The retry therefore builds a new Call and reads prefKeyToken again rather than
 * resending the old request with its old header.
 */
package com.dranetix.nexxhome.apis;

import androidx.annotation.NonNull;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.models.OfferCode;
import com.dranetix.nexxhome.models.PostSubscription;
import com.dranetix.nexxhome.utils.AppPreference;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static wrappers for the subscription and offer code calls, built like DeviceApiClient's: the
 * stored bearer token is attached, a 401 refreshes the token and calls the same method again, and
 * every other reply goes to callback.onSuccess as the raw Retrofit Response.
 */
public class SubscriptionClient {

    /**
     * Lists the subscriptions on offer, parsed as SubscriptionResponse.
     */
    public static void getSubscriptions(final ApiResponse callback) {
        // getSubscriptions goes through NexxApiInterface, while the other methods here use
        // ApiInterface.
        NexxApiInterface apiService = DeviceApiClient.getClient().create(NexxApiInterface.class);
        // The lambda re-enters getSubscriptions, so the retry rebuilds the call instead of reusing
        // this one.
        enqueue(apiService.getSubscriptions("bearer " + AppPreference.getStringPreferences("prefKeyToken")), callback,
                () -> getSubscriptions(callback));
    }

    /**
     * Records a purchase for the account. The reply is a CommonResponse.
     */
    public static void saveSubscription(final PostSubscription postSubscription, final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        // Built like getSubscriptions; the retry resends the same PostSubscription object.
        enqueue(apiService.accountSubscription("bearer " + AppPreference.getStringPreferences("prefKeyToken"), postSubscription), callback,
                () -> saveSubscription(postSubscription, callback));
    }

    /**
     * Checks an offer code; the JSON with OfferCode and SubscriptionProductId is the last path
     * segment. The reply is an OfferResponse.
     */
    public static void verifyOfferCode(final JSONObject offerCode, final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        enqueue(apiService.verifyOfferCode("bearer " + AppPreference.getStringPreferences("prefKeyToken"), offerCode), callback,
                () -> verifyOfferCode(offerCode, callback));
    }

    /**
     * Applies an offer code sent in the body. The reply is an OfferResponse.
     */
    public static void applyOfferCode(final OfferCode offerCode, final ApiResponse callback) {
        ApiInterface apiService = DeviceApiClient.getClient().create(ApiInterface.class);
        enqueue(apiService.applyOfferCode("bearer " + AppPreference.getStringPreferences("prefKeyToken"), offerCode), callback,
                () -> applyOfferCode(offerCode, callback));
    }

    /**
     * With a null callback the reply is dropped and no refresh is tried. If the refresh fails the
     * unauthorized alert is shown and the callback is not called.
     */
    private static <T> void enqueue(Call<T> call, final ApiResponse callback, final Runnable retry) {
        // Each request gets its own anonymous Callback, which captures callback and retry.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                if (callback != null) {
                    // A retried call goes through enqueue again, so a second 401 starts a second
                    // refresh.
                    if (response.code() == 401) {
                        DeviceApiClient.refreshAccessToken(new DeviceApiClient.RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                retry.run();
                            }

                            @Override
                            public void onFailed() {
                                NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                            }
                        });
                    } else
                        callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                // Transport errors are passed on without any retry.
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }
}
