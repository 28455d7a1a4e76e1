/*
 * Routes the result of saving a favorite device. Failures go to onFailed and non-401 responses to
 * onSuccess. On a 401 the token is refreshed and SaveFavoriteRefreshListener saves the same
 * FavoriteDevice again.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.FavoriteDevice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveFavoriteCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    final FavoriteDevice device;

    SaveFavoriteCallback(ApiResponse ca, FavoriteDevice de) {
        this.callback = ca;
        this.device = de;
    }
    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // Skipping a null callback happens before the status check, so a 401 with no callback
        // starts no refresh.
        if (callback==null)
            return;

        if (response.code()==401) {
            LogTable logTable = new LogTable();
            DeviceApiClient.refreshAccessToken(new SaveFavoriteRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
