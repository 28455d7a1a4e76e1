/*
 * Finishes the login flow after the favorite-device request. It completes the LogTable row started
 * by LoginActivity with timing, remarks and device id, then normally opens MainActivity and
 * finishes the login screen. Both fields must be assigned before the object is passed to
 * DeviceApiClient.getFavoriteDevice. If a favorite device is returned, it goes to MainActivity as
 * the "device" extra with "isFavorite" set to true; otherwise MainActivity opens without extras.
 */
package com.dranetix.nexxhome.activities;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.FavoriteDeviceResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;

import java.io.IOException;

import retrofit2.Response;

/**
 * Handles the favorite devices response after login, logs the outcome and opens MainActivity.
 */
class LoginFavoriteDevicesCallback implements ApiResponse<Response<FavoriteDeviceResponse>> {
    /**
     * Assigned by LoginActivity before the request. This row is the same one the login callback
     * already saved, and it is saved again here once updated.
     */
    LogTable logTable;
    /**
     * Used for navigation and string resources. Its startTime gives the start of the elapsed time,
     * and endTime is overwritten here.
     */
    LoginActivity loginActivity;

    public void onSuccess(Response<FavoriteDeviceResponse> response) {
        DialogUtil.dismissTimer();
        try {
            // End time is measured against the start stamped before the login request, so it
            // covers both calls.
            loginActivity.endTime = CommonUtils.getLogTIme();
            TimeElapsed timeElapsed = new TimeElapsed();
            timeElapsed.setStarttime(loginActivity.startTime);
            timeElapsed.setEndtime(loginActivity.endTime);
            logTable.setActivityType("NormalTrace");
            String currentLogTime = CommonUtils.getLogTIme();
            logTable.setLogTimeStamp(currentLogTime);
            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
        } catch (Exception e2) {
            LogUtil.displayException("Home", e2);
        }
        switch (response.code()) {
            case 200:
                if (response.isSuccessful()) {
                    FavoriteDeviceResponse favoriteDeviceResponse = response.body();
                    // Status 0 opens MainActivity, with or without a device. Status 1 opens it and
                    // records the code and message. Any other status returns immediately, with no
                    // navigation and no save.
                    switch (favoriteDeviceResponse.getStatus()) {
                        case 0:
                            DialogUtil.dismissSnackbar();
                            // With no result, MainActivity opens without extras. The remark is set
                            // before the break, so the save after the switch still records it.
                            if (favoriteDeviceResponse.getResult() == null) {
                                loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                                loginActivity.finish();
                                logTable.setRemarks("No favorite devices found");
                                break;
                            }
                            HomeDevice homeDevice = favoriteDeviceResponse.getResult();
                            try {
                                // The push token is re-registered only when a non-empty token is
                                // stored.
                                if (!TextUtils.isEmpty(AppPreference.getStringPreferences("prefKeyPushToken"))) {
                                    CommonUtils.sendRegistrationToServer(loginActivity, AppPreference.getStringPreferences("prefKeyPushToken"), "");
                                }
                                Intent intent = new Intent(loginActivity, MainActivity.class);
                                // Passing HomeDevice through putExtra requires it to be
                                // Serializable or Parcelable.
                                intent.putExtra("device", homeDevice);
                                intent.putExtra("isFavorite", true);
                                loginActivity.startActivity(intent);
                                loginActivity.finish();
                            } catch (Exception e) {
                                loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                                loginActivity.finish();
                                LogUtil.displayException("Save device to AutoOpenSetting table", e);
                            }
                            break;
                        case 1:
                            loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                            loginActivity.finish();
                            // The remark is built from the status code and message. For example,
                            // status code 3 with message "Busy" gives "Error code: 3, Error
                            // message: Busy".
                            StringBuilder errorReason = new StringBuilder("Error code: ");
                            errorReason.append(favoriteDeviceResponse.getStatusCode());
                            errorReason.append(", Error message: ");
                            errorReason.append(favoriteDeviceResponse.getMessage());
                            logTable.setRemarks(errorReason.toString());
                            String errorMessage = loginActivity.getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(favoriteDeviceResponse.getMessage())) {
                                errorMessage = favoriteDeviceResponse.getMessage();
                            }
                            break;
                        default:
                            return;
                    }
                } else {
                    loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                    loginActivity.finish();
                    DialogUtil.dismissSnackbar();
                    String errorDescription = loginActivity.getString(R.string.something_went_wrong);
                    if (response.errorBody() != null) {
                        try {
                            FavoriteDeviceResponse gsonBuilder = new Gson().fromJson(response.errorBody().string(), FavoriteDeviceResponse.class);
                            if (!TextUtils.isEmpty(gsonBuilder.getErrorDescription())) {
                                errorDescription = gsonBuilder.getErrorDescription();
                            }
                            logTable.setRemarks(errorDescription);
                        } catch (Exception e22) {
                            e22.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(response.message())) {
                        errorDescription = response.message();
                    }
                }
                break;
            // A 401 records the unauthorized remark and breaks to the save below, without opening
            // MainActivity.
            case 401:
                String errorMessage2 = loginActivity.getString(R.string.something_went_wrong);
                if (!TextUtils.isEmpty(response.message())) {
                    errorMessage2 = response.message();
                }
                logTable.setRemarks(loginActivity.getString(R.string.error_unauthorized));
                break;
            // Any other code saves and navigates here, then returns so the save after the switch
            // does not run a second time.
            default:
                String errorMessage3 = loginActivity.getString(R.string.something_went_wrong);
                if (!TextUtils.isEmpty(response.message())) {
                    errorMessage3 = response.message();
                }
                logTable.setRemarks(errorMessage3);
                logTable.save();
                loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                loginActivity.finish();
                return;
        }
        // The shared save for the 200 and 401 paths, which both break out of the switch.
        logTable.save();
    }

    /**
     * Records the row as an Exception and tags an IOException with a timeout remark. It then
     * always saves the row and opens MainActivity, so a failed favorites request does not block
     * entry after login.
     */
    public void onFailed(Throwable t) {
        try {
            // If the stack trace is empty, this indexing throws into the catch. The timing fields
            // are then left unset, but the row is still saved and navigation still happens.
            StackTraceElement elem = t.getStackTrace()[0];
            LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
            LogUtil.displayErrorLog("ex class", t.getClass().getName());
            StringBuilder elemClass = new StringBuilder(elem.getClassName());
            elemClass.append("/");
            elemClass.append(elem.getMethodName());
            elemClass.append(":");
            elemClass.append(elem.getLineNumber());
            LogUtil.displayErrorLog("kkkk", elemClass.toString());
            loginActivity.endTime = CommonUtils.getLogTIme();
            TimeElapsed timeElapsed = new TimeElapsed();
            timeElapsed.setStarttime(loginActivity.startTime);
            timeElapsed.setEndtime(loginActivity.endTime);
            logTable.setActivityType("Exception");
            String currentLogTime = CommonUtils.getLogTIme();
            logTable.setLogTimeStamp(currentLogTime);
            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            if (t instanceof IOException) {
                logTable.setRemarks("Request time out.");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        logTable.save();
        loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
        loginActivity.finish();
    }
}
