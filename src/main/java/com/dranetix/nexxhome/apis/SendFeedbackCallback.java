/*
 * Routes the result of sending a Feedback object. Transport errors reach onFailed. A 401 triggers
 * a token refresh followed by sending the same feedback again, and other statuses reach onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.Feedback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SendFeedbackCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    /**
     * The feedback is held so the refresh listener can send the same object a second time.
     */
    final Feedback feedback;

    SendFeedbackCallback(ApiResponse ca, Feedback fd) {
        this.callback = ca;
        this.feedback = fd;
    }
    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        if (callback==null)
            return;

        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new SendFeedbackRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
