/*
 * Wraps the app's REST calls to its device and account service as static methods that each send
 * one asynchronous request and report to an ApiResponse callback. Each request method builds an
 * ApiInterface proxy from a Retrofit client and sends a header of "bearer " plus the token stored
 * under prefKeyToken. Most of them answer HTTP 401 by calling refreshAccessToken, which stores a
 * fresh token and user in preferences, and then call themselves again with the same arguments so
 * the retry reads the new token. In those methods any other status reaches onSuccess as the raw
 * Retrofit Response, and only transport or conversion failures reach onFailed. getClient caches
 * one shared Retrofit in a static field, while getClient(String) and the progress download build
 * new clients per call, and ProgressResponseBody counts bytes as a downloaded body is read.
 */
package com.dranetix.nexxhome.apis;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.AccountResponse;
import com.dranetix.nexxhome.models.AlarmModelResponse;
import com.dranetix.nexxhome.models.AppVersionResult;
import com.dranetix.nexxhome.models.AutoOpen;
import com.dranetix.nexxhome.models.AutoOpenResponse;
import com.dranetix.nexxhome.models.COTemperatureResponse;
import com.dranetix.nexxhome.models.CommonJsonResponse;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.CreateAccount;
import com.dranetix.nexxhome.models.CreateUserResponse;
import com.dranetix.nexxhome.models.DeleteDeviceRequest;
import com.dranetix.nexxhome.models.DeviceActivationRequest;
import com.dranetix.nexxhome.models.DeleteWiFiResponse;
import com.dranetix.nexxhome.models.DeviceCOTemperatureSettings;
import com.dranetix.nexxhome.models.DeviceFirmwareResponse;
import com.dranetix.nexxhome.models.DeviceInfo;
import com.dranetix.nexxhome.models.DeviceInfoList;
import com.dranetix.nexxhome.models.DeviceInfoResponse;
import com.dranetix.nexxhome.models.DeviceLeftStateNotification;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.DeviceLog;
import com.dranetix.nexxhome.models.DeviceOption;
import com.dranetix.nexxhome.models.DeviceTypeResponse;
import com.dranetix.nexxhome.models.FavoriteDevice;
import com.dranetix.nexxhome.models.FavoriteDeviceResponse;
import com.dranetix.nexxhome.models.Feedback;
import com.dranetix.nexxhome.models.GetDeviceStatus;
import com.dranetix.nexxhome.models.HelpScreens;
import com.dranetix.nexxhome.models.HistoryInfoResponse;
import com.dranetix.nexxhome.models.IntegrationResponse;
import com.dranetix.nexxhome.models.IntegrationSummery;
import com.dranetix.nexxhome.models.Notification;
import com.dranetix.nexxhome.models.NotificationResponse;
import com.dranetix.nexxhome.models.OpenZoneResponse;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.models.PostDeviceResponse;
import com.dranetix.nexxhome.models.PostDevices;
import com.dranetix.nexxhome.models.PushTokenRequest;
import com.dranetix.nexxhome.models.PushTokenResponse;
import com.dranetix.nexxhome.models.RequestGet;
import com.dranetix.nexxhome.models.ResetWiFiRequest;
import com.dranetix.nexxhome.models.ScheduleInfo;
import com.dranetix.nexxhome.models.ScheduleInfoResponse;
import com.dranetix.nexxhome.models.SettingSummery;
import com.dranetix.nexxhome.models.SettingSummeryResponse;
import com.dranetix.nexxhome.models.SharingInfo;
import com.dranetix.nexxhome.models.SharingInfoByEmailResponse;
import com.dranetix.nexxhome.models.SharingInfoResponse;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.TimerInfo;
import com.dranetix.nexxhome.models.TimerInfoResponse;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.models.UserCustomZones;
import com.dranetix.nexxhome.models.WiFiInfoResponse;
import com.dranetix.nexxhome.models.ZonesPost;
import com.dranetix.nexxhome.models.ZonesResult;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * DeviceApiClient has no instance members: every method is static, and its one mutable static
 * field is the cached Retrofit below.
 */
public class DeviceApiClient {
    /**
     * Seconds. getClient applies it to both the connect and read timeouts of the shared OkHttp
     * client; the other clients built in this class do not use it.
     */
    private static final long TIME_OUT = 30; // 30 sec
    /**
     * Filled by the first getClient() call and then reused by every request method here.
     * getClient(String) builds its own instance and never touches this field.
     */
    private static Retrofit retrofit = null;

    public static final String STATUS_ERROR = "FAIL";
    public static final String STATUS_SUCCESS = "PASS";
    /**
     * Evaluated once when the class is initialized: the nexx.api.dev.url system property if it is
     * set, otherwise the literal fallback.
     */
    public static final String BASE_URL = System.getProperty("nexx.api.dev.url", "https://dev-api.example/api/Domain/");


    /**
     * Fed by ProgressResponseBody on each read: bytesRead is the running total, contentLength is
     * whatever the wrapped body reports (OkHttp uses -1 when the length is unknown), and done is
     * true only on the read that reached end of stream.
     */
    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Requests a new token through UserApiClient and, when it works, persists the returned user so
     * later requests pick it up. A LogTable row is prepared up front and timings are stored in it
     * as a TimeElapsed serialized to JSON. Every request method that gets a 401 comes through here
     * with a listener that either replays its own call or shows the unauthorized alert. The method
     * is synchronized on the DeviceApiClient class object.
     */
    static synchronized void refreshAccessToken(final RefreshTokenListener listener) {
        // The row is filled in stages: its identity here, elapsed time and timestamp in the
        // callback, and the exception fields only on the two failure paths, which are also the
        // only paths that call save().
        final LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("Login");
        logTable.setActivityName("RefreshToken");

        // Captured before the request so the callback can pair it with its own end time; the
        // anonymous class reads it through the effectively-final local.
        final String startTime = CommonUtils.getLogTIme();
        UserApiClient.refereshToken(new ApiResponse() {
            @Override
            public void onFailed(Throwable t) {
                // Transport failure: the row records the timing plus the Throwable's localized
                // message as an Exception entry, and only after it is saved is the listener told.
                String endTime = CommonUtils.getLogTIme();
                TimeElapsed timeElapsed = new TimeElapsed();
                timeElapsed.setStarttime(startTime);
                timeElapsed.setEndtime(endTime);
                String currentTIme = CommonUtils.getLogTIme();
                logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                logTable.setLogTimeStamp(currentTIme);
                logTable.setExceptionDetail(t.getLocalizedMessage());
                logTable.setActivityType("Exception");
                logTable.save();

                // In the request methods this listener either shows the unauthorized alert or, in
                // getAccount and getAppVersion, may fail the original callback.
                listener.onFailed();
            }

            @Override
            public void onSuccess(Object result) {
                // Unchecked cast: ApiResponse passes an Object, and this code assumes it is the
                // Retrofit Response for a User; any other type would throw ClassCastException
                // here.
                Response<User> response = (Response) result;
                String endTime = CommonUtils.getLogTIme();
                TimeElapsed timeElapsed = new TimeElapsed();
                timeElapsed.setStarttime(startTime);
                timeElapsed.setEndtime(endTime);
                String currentTIme = CommonUtils.getLogTIme();
                // Retrofit only converts a body for 2xx replies, so user is null for error
                // statuses; the branch below needs both a body and isSuccessful().
                User user = response.body();
                logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                logTable.setLogTimeStamp(currentTIme);
                if (user != null && response.isSuccessful()) {
                    // The success trace goes through TraceUtil with an empty detail string, using
                    // a fresh end time rather than the endTime computed above.
                    TraceUtil.saveNormalLog("Login", "RefreshToken", startTime, CommonUtils.getLogTIme(), "");
                    // The whole user is cached as JSON under prefUser and in the application
                    // object, and the logged-in flag is set, before the token itself is written.
                    AppPreference.setStringPreferences("prefUser", new Gson().toJson(user));
                    NexxHomeApplication.setLoggedInUser(user);
                    AppPreference.setBooleanPreferences("prefKeyIsUserLoggedIn", true);
                    // prefKeyToken is the value every request method in this class reads to build
                    // its bearer header, so it has to be written before onRefresh runs: the
                    // replayed call rebuilds its header from this preference.
                    AppPreference.setStringPreferences("prefKeyToken", user.getAccessToken());
                    listener.onRefresh();
                } else {
                    // Resource text is the default message. It is replaced by the HTTP reason
                    // phrase when there is no body, or when the body carries a non-empty error
                    // description; a body whose description is empty keeps the resource text. For
                    // example, a 400 reply whose User body has errorDescription set logs
                    // response.message() instead.
                    String msgText = NexxHomeApplication.get_instance().getApplicationContext().getString(R.string.something_went_wrong);
                    if (user == null || !TextUtils.isEmpty(user.getErrorDescription()))
                        msgText = response.message();

                    // The failure is written twice: once through TraceUtil and once as the
                    // LogTable row saved just below.
                    TraceUtil.saveExceptionLog("Login", "RefreshToken", startTime, CommonUtils.getLogTIme(), "", msgText);
                    logTable.setExceptionDetail(msgText);
                    logTable.setActivityType("Exception");
                    logTable.save();
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Outcome of refreshAccessToken: onRefresh runs after the new token is stored, onFailed after
     * the failure has been logged.
     */
    public interface RefreshTokenListener {
        void onRefresh();

        void onFailed();
    }

    /**
     * Posts the activation request for the given device type. This method shows the pattern most
     * methods below repeat: a new ApiInterface proxy from the shared Retrofit, a header of "bearer
     * " plus the stored token, and an asynchronous enqueue. The arguments are final so the 401
     * handler can replay the whole method with them.
     */
    public static void activateDevice(final DeviceActivationRequest deviceActivationRequest, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        // The token is read when the request is built, so a replay after a refresh sends the new
        // value without extra wiring.
        final Call<CommonResponse> call1 = apiService.activateDevice("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, deviceActivationRequest);
        call1.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A null callback makes the request fire-and-forget: the reply is dropped and even
                // a 401 starts no refresh. Any status other than 401, including 4xx and 5xx, goes
                // to onSuccess as the raw Response, so callers must check isSuccessful() and a
                // null body themselves.
                if (callback != null) {
                    // Only 401 is treated as an expired token. Nothing counts attempts, so each
                    // 401 starts another refresh and, if that succeeds, another full request with
                    // the same arguments.
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                // Re-entering the public method builds a new Call and header; a
                                // Retrofit Call cannot be enqueued a second time, so reusing call1
                                // would throw.
                                activateDevice(deviceActivationRequest, deviceType, callback);
                            }

                            @Override
                            public void onFailed() {
                                // When the refresh fails the callback is never called; the
                                // app-wide unauthorized alert is the only outcome.
                                NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                            }
                        });
                    } else
                        callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Retrofit reports network errors, timeouts, cancellation and body conversion
                // failures here; no token refresh is tried for any of these.
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }


    /**
     * Deletes the account described by account. There is no 401 handling, so every HTTP status
     * goes to onSuccess. The callback must be non-null, since both paths call it without a check.
     */
    public static void deleteAccount(ApiResponse callback, Account account) {
        ApiInterface call = getClient().create(ApiInterface.class);
        Call<CommonResponse> call1 = call.deleteAccount("bearer " + AppPreference.getStringPreferences("prefKeyToken"), account);
        call1.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                callback.onFailed(t);
            }
        });

    }


    /**
     * Deletes a device of the given type. The request body is the DeleteDeviceRequest and the
     * reply is parsed as CommonResponse. A 401 is retried as in activateDevice.
     */
    public static void deleteDevice(final DeleteDeviceRequest deleteDeviceRequest, final String deviceType, final ApiResponse callback) {
        // The Call is enqueued straight off the proxy and not kept, since nothing here cancels it
        // and a replay builds a new one.
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.deleteDevice("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, deleteDeviceRequest).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                deleteDevice(deleteDeviceRequest, deviceType, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends the ResetWiFiRequest to deleteDeviceWiFI for the given device type. The reply is
     * parsed as DeleteWiFiResponse, and a 401 is retried with the same request object.
     */
    public static void deleteDeviceWifi(final ResetWiFiRequest resetWiFiRequest, final String deviceType, final ApiResponse callback) {
        // ResetWiFiRequest is the same request type that saveDeviceWifi posts through
        // postDeviceWifi; here it goes to deleteDeviceWiFI instead.
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.deleteDeviceWiFI("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, resetWiFiRequest).enqueue(new Callback<DeleteWiFiResponse>() {
            @Override
            public void onResponse(Call<DeleteWiFiResponse> call, Response<DeleteWiFiResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                deleteDeviceWifi(resetWiFiRequest, deviceType, callback);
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
            public void onFailure(Call<DeleteWiFiResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Forwards contentType and contentLength unchanged and replaces only source(), so every byte
     * the consumer pulls passes through the counting wrapper.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        /**
         * Created on the first source() call and reused afterwards, so the body is read through
         * one stream and one counter however often source() is called.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                // Okio.buffer sits on top of the counting source, so the count covers bytes pulled
                // from the network source, which can run ahead of what the consumer has taken out
                // of the buffer.
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total for this wrapper. It starts at zero, and thanks to the cached
                // bufferedSource only one wrapper is made per body.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read, including the last one that returns -1, which reports
                    // the unchanged total with done set to true. Example: a 1000-byte body pulled
                    // in one read gives update(1000, 1000, false) and then update(1000, 1000,
                    // true). The listener runs on whatever thread is reading the body.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }


    /**
     * Runs the download on a new background thread with a client whose network interceptor wraps
     * the body in ProgressResponseBody. Progress is reported only while the callback reads the
     * body it is handed, not during execute(). callback.onSuccess runs on that background thread
     * with the open ResponseBody. Non-successful statuses are only logged, and the callback is not
     * told. Exceptions are passed to callback.onFailed.
     */
    public static void downloaFileWithProgress(String fileName, String downloadDir, final ApiResponse callback, final ProgressListener progressListener) {

        // The URL comes from the nexx.files.url system property, with the literal as fallback.
        Request request = new Request.Builder().url(System.getProperty("nexx.files.url", "https://files.example/helloworld.txt")).build();
        // A separate OkHttpClient is built for each download, without the timeouts or connectivity
        // interceptor of getClient(), so OkHttp's default timeouts apply.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    okhttp3.Response originalResponse = chain.proceed(chain.request());
                    // newBuilder keeps the status and headers and swaps only the body.
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                })
                .build();


        // execute() blocks, so it runs on its own thread. The caller returns at once, and both
        // callback methods are later called from that thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this thread until the response headers arrive; the body is still
                    // unread when execute() returns.
                    okhttp3.Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        Log.d("response", "server contacted and has file");
                        // Whoever receives the body must read and close it; closing releases the
                        // connection held by this response.
                        callback.onSuccess(response.body());

                    } else {
                        Log.d("error", "server contact failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The try covers callback.onSuccess as well, so an exception thrown inside the
                    // callback itself also ends up in onFailed.
                    callback.onFailed(e);
                }
            }
        }).start();

    }


    /**
     * Downloads url through the Retrofit that getClient(url) builds for this one call, which logs
     * full bodies, and delivers the raw ResponseBody on success.
     */
    public static void downloadFile(String url, final ApiResponse callback) {
        // The URL is logged at error level before every download.
        Log.e("Download", url);
        // downloadFileWithDynamicUrlSync receives the full url as its argument; despite the name,
        // the call is enqueued and the result arrives asynchronously.
        getClient(url).create(ApiInterface.class).downloadFileWithDynamicUrlSync(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Non-2xx replies are only logged; neither callback method runs, so a caller
                // waiting on this download is not told.
                if (response.isSuccessful()) {
                    Log.d("", "server contacted and has file");
                    // The callback receives the raw ResponseBody and is responsible for reading
                    // and closing it.
                    callback.onSuccess(response.body());

                } else {
                    Log.d("", "server contact failed");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("", "error");
                callback.onFailed(t);
            }
        });

    }

    public static void uploadFile() {
    }

    /**
     * Fetches the account into AccountResponse. Unlike most methods here, a failed refresh can
     * still reach the callback; see onFailed below.
     */
    public static void getAccount(final ApiResponse callback) {

        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<AccountResponse> call1 = apiService.getAccount("bearer " + AppPreference.getStringPreferences("prefKeyToken"));
        call1.enqueue(new Callback<AccountResponse>() {
            @Override
            public void onResponse(@NonNull Call<AccountResponse> call, @NonNull Response<AccountResponse> response) {

                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getAccount(callback);
                            }

                            @Override
                            public void onFailed() {
                                // showUnAuthorizedAlert returns a boolean. When it returns false
                                // the callback gets a failure whose message is "unathurized"; when
                                // it returns true the callback is not called at all.
                                if (!NexxHomeApplication.get_instance().showUnAuthorizedAlert())
                                    callback.onFailed(new Throwable("unathurized"));
                            }
                        });
                    } else
                        callback.onSuccess(response);
                }

            }

            @Override
            public void onFailure(Call<AccountResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });

    }


    /**
     * Reads the alarm model list. No body is sent, the reply is parsed as AlarmModelResponse, and
     * a 401 replays with only the callback.
     */
    public static void getAlarmModelType(final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<AlarmModelResponse> call1 = apiService.getAlarmModelType("bearer " + AppPreference.getStringPreferences("prefKeyToken"));
        call1.enqueue(new Callback<AlarmModelResponse>() {

            @Override
            public void onResponse(Call<AlarmModelResponse> call, Response<AlarmModelResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getAlarmModelType(callback);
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
            public void onFailure(Call<AlarmModelResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Asks about app updates by sending a fixed body naming the OS as Android, with the reply
     * parsed as AppVersionResult. As in getAccount, a failed refresh ends in onFailed when no
     * alert is shown.
     */
    public static void getAppVersion(final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        JSONObject jsonObject = null;
        try {
            // put declares JSONException, which is why the whole request setup sits inside this
            // try; put returns the same object, which allows the chained call.
            jsonObject = new JSONObject().put("OSName", "Android");
            Call<AppVersionResult> call1 = apiService.getAppUpdate("bearer " + AppPreference.getStringPreferences("prefKeyToken"), jsonObject);
            call1.enqueue(new Callback<AppVersionResult>() {
                @Override
                public void onResponse(Call<AppVersionResult> call, Response<AppVersionResult> response) {

                    if (callback != null) {
                        if (response.code() == 401) {
                            refreshAccessToken(new RefreshTokenListener() {
                                @Override
                                public void onRefresh() {
                                    // The replay rebuilds the JSON body as well as the header.
                                    getAppVersion(callback);
                                }

                                @Override
                                public void onFailed() {
                                    if (!NexxHomeApplication.get_instance().showUnAuthorizedAlert())
                                        callback.onFailed(new Throwable("unathurized"));
                                }
                            });
                        } else
                            callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(Call<AppVersionResult> call, Throwable t) {
                    if (callback != null)
                        callback.onFailed(t);
                }
            });
        } catch (JSONException e) {
            // If put ever threw, no request would be made and the callback would never be called.
            e.printStackTrace();
        }


    }

    /**
     * Reads auto-open settings for the device type into AutoOpenResponse, sending jsonObject as
     * the body; the same JSONObject instance is sent again on a 401 replay.
     */
    public static void getAutoOpen(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<AutoOpenResponse> call = apiService.getAuoOpenSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<AutoOpenResponse>() {
            @Override
            public void onResponse(@NonNull Call<AutoOpenResponse> call, @NonNull Response<AutoOpenResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getAutoOpen(jsonObject, deviceType, callback);

                            }

                            @Override
                            public void onFailed() {
                                NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                            }
                        });
                    } else {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<AutoOpenResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads CO and temperature settings for deviceName into COTemperatureResponse. The parameters
     * are not declared final but are never reassigned, so the anonymous classes can still capture
     * them for the replay.
     */
    public static void getCOTemperatureSettings(JSONObject json, String deviceName, ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<COTemperatureResponse> call = apiService.getCoTemperatureSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceName, json);
        call.enqueue(new Callback<COTemperatureResponse>() {
            @Override
            public void onResponse(@NonNull Call<COTemperatureResponse> call, @NonNull Response<COTemperatureResponse> response) {

                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getCOTemperatureSettings(json, deviceName, callback);

                            }

                            @Override
                            public void onFailed() {
                                NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                            }
                        });
                    } else {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<COTemperatureResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }


    /**
     * Returns the shared Retrofit for the main API, building it on first use. The nexx.api.url
     * property is read only that first time, so later changes to it do not affect the cached
     * client.
     */
    public static Retrofit getClient() {

        if (retrofit == null) {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // Both timeouts use TIME_OUT, 30 seconds; the write timeout keeps OkHttp's default.
            httpClient.readTimeout(TIME_OUT, TimeUnit.SECONDS);
            httpClient.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
            // No HTTP cache is attached, so every call goes to the network.
            httpClient.cache(null);
            // Added as an application interceptor, so it sees each call once, before OkHttp opens
            // or reuses a connection.
            httpClient.addInterceptor(new ConnectivityInterceptor(NexxHomeApplication.appContext));
            // Retrofit rejects a base URL that does not end in "/", so a value set through the
            // property must keep the trailing slash; relative paths in ApiInterface resolve
            // against it.
            retrofit = new Retrofit.Builder().baseUrl(System.getProperty("nexx.api.url", "https://api.example/api/Domain/"))
                    .addConverterFactory(GsonConverterFactory.create()).client(httpClient.build()).build();
        }
        return retrofit;
    }

    /**
     * Builds a new Retrofit on every call instead of caching one. It has full body logging and the
     * connectivity interceptor but no explicit timeouts, and its base URL comes from the
     * nexx.s3.url property with the literal as fallback.
     */
    public static Retrofit getClient(String url) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(new ConnectivityInterceptor(NexxHomeApplication.appContext));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("nexx.s3.url", "http://s3.amazonaws.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // This local shadows the static field, so the shared client used by the other methods is
        // left as it was.
        return retrofit;

    }

    /**
     * Fetches a device list for one id: the deviceType argument goes into the body under the
     * DeviceId key, and no device-type path segment is sent. The reply is parsed as
     * DeviceListResponse.
     */
    public static void getDevice(final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is a literal, so put does not fail here and the catch only satisfies the
            // checked exception. On Android a null deviceType removes the mapping, and the body
            // goes out as an empty object.
            jsonObject.put("DeviceId", deviceType);
        } catch (Exception e) {

        }

        Call<DeviceListResponse> call = apiService.getDevice("bearer " + AppPreference.getStringPreferences("prefKeyToken"), jsonObject);
        call.enqueue(new Callback<DeviceListResponse>() {
            @Override
            public void onResponse(Call<DeviceListResponse> call, Response<DeviceListResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDevice(deviceType, callback);
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    } else {
                        callback.onSuccess(response);
                    }
                }

            }

            @Override
            public void onFailure(Call<DeviceListResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onFailed(t);
                }
            }
        });
    }


    /**
     * Reads firmware details for the device type into DeviceFirmwareResponse; jsonObject is the
     * body and is sent again unchanged on a 401 replay.
     */
    public static void getDeviceFirmware(final String deviceType, final JSONObject jsonObject, ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<DeviceFirmwareResponse> call = apiService.getDeviceFirmware("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<DeviceFirmwareResponse>() {
            @Override
            public void onResponse(Call<DeviceFirmwareResponse> call, Response<DeviceFirmwareResponse> response) {

                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDeviceFirmware(deviceType, jsonObject, callback);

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
            public void onFailure(Call<DeviceFirmwareResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Fetches a device's history, parsed as HistoryInfoResponse. Here, and in
     * getDeviceFirmware above, the callback is not final but is only read, so the inner classes
     * may capture it.
     */
    public static void getDeviceHistory(final JSONObject jsonObject, final String deviceType, ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        // The history query is whatever the caller put in jsonObject; this method neither reads
        // nor changes it.
        Call<HistoryInfoResponse> call1 = apiService.getDeviceHistory("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call1.enqueue(new Callback<HistoryInfoResponse>() {
            @Override
            public void onResponse(Call<HistoryInfoResponse> call, Response<HistoryInfoResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDeviceHistory(jsonObject, deviceType, callback);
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
            public void onFailure(Call<HistoryInfoResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Fetches device info, but unlike its neighbours it hands the callback a DeviceInfo (or null)
     * instead of the Retrofit Response, so callers never see the status code.
     */
    public static void getDeviceInfo(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<DeviceInfoResponse> call = apiService.getDeviceInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<DeviceInfoResponse>() {
            @Override
            public void onResponse(Call<DeviceInfoResponse> call, Response<DeviceInfoResponse> response) {

                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDeviceInfo(jsonObject, deviceType, callback);

                            }

                            @Override
                            public void onFailed() {
                                NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                            }
                        });
                    } else {
                        // The DeviceInfo travels in the reply's Result.
                        DeviceInfo info = response.body() != null ? response.body().getResult() : null;
                        // The Gson round trip yields a separate DeviceInfo instance. A non-2xx
                        // reply has no body, so info is null; toJson(null) gives "null" and
                        // fromJson of that returns null, which means onSuccess(null) covers both
                        // an error status and a missing Result.
                        callback.onSuccess(new Gson().fromJson(new Gson().toJson(info), DeviceInfo.class));
                    }
                }
            }

            @Override
            public void onFailure(Call<DeviceInfoResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads the device's options for the device type. GetDeviceOptionCallback keeps the type and
     * JSON, so a 401 is retried with the same arguments.
     */
    public static void getDeviceOption(final String deviceType, final JSONObject jsonObject, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.getDeviceOption("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject).enqueue(new GetDeviceOptionCallback(callback, deviceType, jsonObject));
    }

    /**
     * Reads sharing info for the device type into SharingInfoResponse; getSharingInfoByEmail does
     * the lookup by address.
     */
    public static void getDeviceSharingInfo(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<SharingInfoResponse> call = apiService.getDeviceSharing("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<SharingInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<SharingInfoResponse> call, @NonNull Response<SharingInfoResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDeviceSharingInfo(jsonObject, deviceType, callback);

                            }

                            @Override
                            public void onFailed() {
                                NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                            }
                        });
                    } else {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<SharingInfoResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }


    /**
     * Reads the current device status into GetDeviceStatus; its nested Result type is what
     * saveHoldState sends back.
     */
    public static void getDeviceStatus(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<GetDeviceStatus> call1 = apiService.getDeviceStatus("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call1.enqueue(new Callback<GetDeviceStatus>() {
            @Override
            public void onResponse(@NonNull Call<GetDeviceStatus> call, @NonNull Response<GetDeviceStatus> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDeviceStatus(jsonObject, deviceType, callback);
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
            public void onFailure(Call<GetDeviceStatus> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Lists device types. The request carries only the bearer header and the reply is parsed as
     * DeviceTypeResponse.
     */
    public static void getDeviceType(final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<DeviceTypeResponse> call1 = apiService.getDeviceType("bearer " + AppPreference.getStringPreferences("prefKeyToken"));
        call1.enqueue(new Callback<DeviceTypeResponse>() {
            @Override
            public void onResponse(Call<DeviceTypeResponse> call, Response<DeviceTypeResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDeviceType(callback);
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
            public void onFailure(Call<DeviceTypeResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads the device's Wi-Fi settings. The reply is parsed into WiFiInfoResponse; ResetWiFiRequest is the type
     * used to save or reset them.
     */
    public static void getDeviceWifi(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<WiFiInfoResponse> call = apiService.getDeviceWifi("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<WiFiInfoResponse>() {
            @Override
            public void onResponse(Call<WiFiInfoResponse> call, Response<WiFiInfoResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getDeviceWifi(jsonObject, deviceType, callback);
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
            public void onFailure(Call<WiFiInfoResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * With isTimeout false this behaves like the other methods: a 401 refreshes the token and
     * re-runs, and anything else goes to the callback. With isTimeout true, a 10 s timer races the
     * call. If the timer fires first, the callback gets a synthetic 505 Response and the call is
     * cancelled. If the call finishes first, the timer is cancelled and the reply is passed on
     * with no 401 handling. A transport failure goes to onFailed in both modes.
     */
    public static void getDevices(boolean isTimeout, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        // The request carries only the bearer header; no body or device type is sent.
        final Call<DeviceListResponse> call1 = apiService.getDeviceList("bearer " + AppPreference.getStringPreferences("prefKeyToken"));
        // java.util.Timer starts its own background thread when constructed, even when nothing is
        // scheduled, and the timer.cancel() calls in the callbacks end that thread.
        final Timer timer = new Timer();
        if (isTimeout) {
            // The task runs on the Timer thread, so in the timeout case the callback is called
            // from that thread rather than from Retrofit's callback thread. The callback must be
            // non-null when isTimeout is true, since the task calls it without a check.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Response.error(505, ResponseBody.create(MediaType.get("application/json"), "{}"));
                    // Response.error builds a non-successful Response with code 505 and the body
                    // {}; a caller can tell this timeout apart from a real reply by that code.
                    callback.onSuccess(Response.error(505, ResponseBody.create(MediaType.get("application/json"), "{}")));
                    // Cancelling sends the pending call into onFailure below.
                    call1.cancel();
                }
            }, 10000L);
        }

        call1.enqueue(new Callback<DeviceListResponse>() {
            @Override
            public void onResponse(Call<DeviceListResponse> call, Response<DeviceListResponse> response) {
                // Branch for calls without a timer. The 401 replay passes the same isTimeout, so
                // the retry has no timer either.
                if (!isTimeout) {
                    timer.cancel();
                    if (callback != null) {
                        if (response.code() == 401) {
                            refreshAccessToken(new RefreshTokenListener() {
                                @Override
                                public void onRefresh() {
                                    getDevices(isTimeout, callback);
                                }

                                @Override
                                public void onFailed() {
                                    NexxHomeApplication.get_instance().showUnAuthorizedAlert();
                                }
                            });
                        } else
                            callback.onSuccess(response);
                    }
                } else {
                    // Cancelling before the callback runs keeps a late 505 from also arriving when
                    // the real reply beats the ten seconds.
                    timer.cancel();
                    if (callback != null)
                        callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Call<DeviceListResponse> call, Throwable t) {
                // Stops the timer and reports the failure through onFailed. A call cancelled by
                // the timer has already been answered with the synthetic 505.
                timer.cancel();
                if (callback != null && !call.isCanceled())
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads the favorite device into FavoriteDeviceResponse with no body; saveFavoriteDevice
     * writes it.
     */
    public static void getFavoriteDevice(final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<FavoriteDeviceResponse> call1 = apiService.getFavoriteDevice("bearer " + AppPreference.getStringPreferences("prefKeyToken"));
        call1.enqueue(new Callback<FavoriteDeviceResponse>() {
            @Override
            public void onResponse(Call<FavoriteDeviceResponse> call, Response<FavoriteDeviceResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getFavoriteDevice(callback);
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
            public void onFailure(Call<FavoriteDeviceResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads garage settings for the device type into SettingSummeryResponse.
     */
    public static void getGarageSettings(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        // jsonObject goes out as the body and is sent again unchanged on a 401 replay.
        final Call<SettingSummeryResponse> call = apiService.getGarageSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<SettingSummeryResponse>() {
            @Override
            public void onResponse(Call<SettingSummeryResponse> call, Response<SettingSummeryResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getGarageSettings(jsonObject, deviceType, callback);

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
            public void onFailure(Call<SettingSummeryResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads help content with no body; this and getHelpScreen both parse into HelpScreens.
     */
    public static void getHelpInformation(final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<HelpScreens> call1 = apiService.getHelpInformation("bearer " + AppPreference.getStringPreferences("prefKeyToken"));
        call1.enqueue(new Callback<HelpScreens>() {
            @Override
            public void onResponse(Call<HelpScreens> call, Response<HelpScreens> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getHelpInformation(callback);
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
            public void onFailure(Call<HelpScreens> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads one help screen selected by objectToSend. The callback comes first in this signature,
     * and the replay keeps that argument order.
     */
    public static void getHelpScreen(final ApiResponse callback, JSONObject objectToSend) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<HelpScreens> call = apiService.getHelpScreen("bearer " + AppPreference.getStringPreferences("prefKeyToken"), objectToSend);
        call.enqueue(new Callback<HelpScreens>() {
            @Override
            public void onResponse(Call<HelpScreens> call, Response<HelpScreens> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getHelpScreen(callback, objectToSend);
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
            public void onFailure(Call<HelpScreens> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads integration settings for the device type into IntegrationResponse.
     */
    public static void getIntegrationSetting(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<IntegrationResponse> call = apiService.getIntegration("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<IntegrationResponse>() {
            @Override
            public void onResponse(Call<IntegrationResponse> call, Response<IntegrationResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getIntegrationSetting(jsonObject, deviceType, callback);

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
            public void onFailure(Call<IntegrationResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads notification settings. deviceType picks the endpoint and must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    public static void getNotification(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<NotificationResponse> call1;
        // Case-insensitive match: "NexxAlarm" or "nexxalarm" use getNotificationSetting, and any
        // other type uses getNotification. Both parse into NotificationResponse, and a replay
        // makes the same choice again.
        if (deviceType.equalsIgnoreCase("NexxAlarm"))
            call1 = apiService.getNotificationSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        else
            call1 = apiService.getNotification("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);

        call1.enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getNotification(jsonObject, deviceType, callback);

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
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads open zones into OpenZoneResponse; its arguments run callback, type, body, as in
     * getZones.
     */
    public static void getOpenZoneList(final ApiResponse callback, final String deviceType, final JSONObject objectToSend) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<OpenZoneResponse> call = apiService.getOpenZones("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, objectToSend);
        call.enqueue(new Callback<OpenZoneResponse>() {
            @Override
            public void onResponse(Call<OpenZoneResponse> call, Response<OpenZoneResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getOpenZoneList(callback, deviceType, objectToSend);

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
            public void onFailure(Call<OpenZoneResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Builds a JSON body with the given operation and a fixed languageCode. Example:
     * getRequestBody("x") yields {"operation":"x","languageCode":"en-US"}, with the key order set
     * by the HashMap and not fixed, which JSON readers ignore.
     */
    public static RequestBody getRequestBody(String operation) {
        Map<String, String> postParam = new HashMap<>();
        postParam.put("operation", operation);
        postParam.put("languageCode", "en-US");
        // The charset in the media type is the one RequestBody.create uses to encode the string.
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, new JSONObject(postParam).toString());
        return requestBody;
    }

    /**
     * Reads schedule info into ScheduleInfoResponse; postScheduleInfo and updateSchedule write it.
     */
    public static void getScheduleInfo(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<ScheduleInfoResponse> call = apiService.getScheduleInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call.enqueue(new Callback<ScheduleInfoResponse>() {
            @Override
            public void onResponse(Call<ScheduleInfoResponse> call, Response<ScheduleInfoResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getScheduleInfo(jsonObject, deviceType, callback);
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
            public void onFailure(Call<ScheduleInfoResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Looks up sharing by address. The DeviceId and SharingEmail strings are copied out of
     * objectToSend into a RequestGet whose PostType is "GET", and that object, not the JSON,
     * becomes the body.
     */
    public static void getSharingInfoByEmail(final JSONObject objectToSend, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        RequestGet sharingInfoRequest = new RequestGet();
        try {
            sharingInfoRequest.setPostType("GET");
            // getString throws JSONException for a missing key. The setters run in order, so a
            // missing SharingEmail still leaves PostType and DeviceId set, and the request is sent
            // with whatever was filled in.
            sharingInfoRequest.setDeviceId(objectToSend.getString("DeviceId"));
            sharingInfoRequest.setSharingEmail(objectToSend.getString("SharingEmail"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Call<SharingInfoByEmailResponse> call = apiService.getSharingInfoByEmail("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, sharingInfoRequest);
        call.enqueue(new Callback<SharingInfoByEmailResponse>() {
            @Override
            public void onResponse(Call<SharingInfoByEmailResponse> call, Response<SharingInfoByEmailResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                // The replay rebuilds the RequestGet from objectToSend.
                                getSharingInfoByEmail(objectToSend, deviceType, callback);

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
            public void onFailure(Call<SharingInfoByEmailResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads a setting into CommonJsonResponse; objectToSend is the body and no device type is
     * sent.
     */
    public static void getSmartSkillEnableSetting(final JSONObject objectToSend, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonJsonResponse> call = apiService.getSmartSkillEnableSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), objectToSend);
        call.enqueue(new Callback<CommonJsonResponse>() {
            @Override
            public void onResponse(Call<CommonJsonResponse> call, Response<CommonJsonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getSmartSkillEnableSetting(objectToSend, callback);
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
            public void onFailure(Call<CommonJsonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads timer settings into TimerInfoResponse; saveTimer posts or updates them.
     */
    public static void getTimer(final JSONObject jsonObject, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<TimerInfoResponse> call1 = apiService.getTimer("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, jsonObject);
        call1.enqueue(new Callback<TimerInfoResponse>() {
            @Override
            public void onResponse(Call<TimerInfoResponse> call, Response<TimerInfoResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getTimer(jsonObject, deviceType, callback);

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
            public void onFailure(Call<TimerInfoResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends only the device type, with no body, and parses the reply as UserCustomZones.
     */
    public static void getUserCustomZones(final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<UserCustomZones> call = apiService.getUserCustomZones("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType);
        call.enqueue(new Callback<UserCustomZones>() {
            @Override
            public void onResponse(Call<UserCustomZones> call, Response<UserCustomZones> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getUserCustomZones(deviceType, callback);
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
            public void onFailure(Call<UserCustomZones> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Reads zones for the device type into ZonesResult; postZone writes them.
     */
    public static void getZones(final ApiResponse callback, final String deviceType, final JSONObject objectToSend) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<ZonesResult> call = apiService.getZones("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, objectToSend);
        call.enqueue(new Callback<ZonesResult>() {
            @Override
            public void onResponse(Call<ZonesResult> call, Response<ZonesResult> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                getZones(callback, deviceType, objectToSend);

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
            public void onFailure(Call<ZonesResult> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends the logout request with the stored token. There is no 401 handling: every status
     * reaches onSuccess, and a null callback drops the reply.
     */
    public static void logoutAccount(JSONObject jsonObject, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<CommonResponse> call1 = apiService.logoutAccount("bearer " + AppPreference.getStringPreferences("prefKeyToken"), jsonObject);
        call1.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });

    }

    /**
     * Writes notification settings through one of four endpoints chosen by deviceType and
     * isForUpdate. deviceType must be non-null, and isForUpdate true selects the post endpoints
     * while false selects the update ones.
     */
    public static void postNotification(final Notification notification, final String deviceType, final boolean isForUpdate, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        // Declared without a value; each branch of the if below assigns it exactly once.
        Call<CommonResponse> call;
        if (deviceType.equalsIgnoreCase("NexxAlarm")) {
            // NexxAlarm types: true goes to postNotificationSetting, false to
            // updateNotificationSetting.
            if (isForUpdate)
                call = apiService.postNotificationSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, notification);
            else
                call = apiService.updateNotificationSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, notification);
        } else {
            // Every other type: true goes to postNotification, false to updateNotification.
            if (isForUpdate)
                call = apiService.postNotification("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, notification);
            else
                call = apiService.updateNotification("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, notification);
        }
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                // The replay passes the same flag and type, so it reaches the same
                                // endpoint.
                                postNotification(notification, deviceType, isForUpdate, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Registers the push token. There is no 401 handling, so an expired token comes back as a 401
     * Response in onSuccess.
     */
    public static void postPushToken(final PushTokenRequest request, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.postPushToken("bearer " + AppPreference.getStringPreferences("prefKeyToken"), request).enqueue(new Callback<PushTokenResponse>() {
            @Override
            public void onResponse(Call<PushTokenResponse> call, Response<PushTokenResponse> response) {
                if (callback != null) callback.onSuccess(response);
            }

            @Override
            public void onFailure(Call<PushTokenResponse> call, Throwable t) {
                if (callback != null) callback.onFailed(t);
            }
        });
    }

    /**
     * Creates a schedule entry; changes and deletions go through updateSchedule.
     */
    public static void postScheduleInfo(final ScheduleInfo scheduleInfo, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call = apiService.postScheduleInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, scheduleInfo);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                postScheduleInfo(scheduleInfo, deviceType, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Posts a zone. The reply is parsed as CommonResponse, and a 401 re-posts the same ZonesPost.
     */
    public static void postZone(final ZonesPost zonesPost, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call = apiService.postZone("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, zonesPost);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                postZone(zonesPost, deviceType, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Creates the account. The bearer token comes from the caller rather than from preferences, so
     * there is no refresh path and every status goes to onSuccess.
     */
    public static void registerAccount(String token, String firstName, String lastName, String email, int timeZone, String postalCode, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final CreateAccount account = new CreateAccount();
        account.setEmail(email);
        account.setFirstName(firstName);
        account.setLastName(lastName);
        account.setPostalCode(postalCode);
        account.setTimeZone(timeZone);
        // Every account created here is marked as the owner.
        account.setIsOwner(true);
        // prefKeyToken is neither read nor written by this method.
        Call<CreateUserResponse> call1 = apiService.registerAccount("bearer " + token, account);
        call1.enqueue(new Callback<CreateUserResponse>() {
            @Override
            public void onResponse(Call<CreateUserResponse> call, Response<CreateUserResponse> response) {

                if (callback != null) callback.onSuccess(response);
            }

            @Override
            public void onFailure(Call<CreateUserResponse> call, Throwable t) {
                if (callback != null) callback.onFailed(t);
            }
        });
    }

    /**
     * Registers several devices in one request, with the reply parsed as PostDeviceResponse. A 401
     * re-posts the same PostDevices.
     */
    public static void registerDevices(final PostDevices postDevices, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<PostDeviceResponse> call1 = apiService.postDevices("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, postDevices);
        call1.enqueue(new Callback<PostDeviceResponse>() {
            @Override
            public void onResponse(Call<PostDeviceResponse> call, Response<PostDeviceResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                registerDevices(postDevices, deviceType, callback);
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
            public void onFailure(Call<PostDeviceResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Registers a single device through postGarageDevice. The reply is parsed into
     * PostDeviceResponse.
     */
    public static void registerGarageDevice(final PostDevice postDevice, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<PostDeviceResponse> call1 = apiService.postGarageDevice("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, postDevice);
        call1.enqueue(new Callback<PostDeviceResponse>() {
            @Override
            public void onResponse(Call<PostDeviceResponse> call, Response<PostDeviceResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                registerGarageDevice(postDevice, deviceType, callback);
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
            public void onFailure(Call<PostDeviceResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Saves auto-open settings. The reply is parsed as CommonResponse, and a 401 re-sends the
     * same object.
     */
    public static void saveAuoOpenSetting(final AutoOpen autoOpen, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call = apiService.setAuoOpenSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, autoOpen);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveAuoOpenSetting(autoOpen, deviceType, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);

            }
        });
    }

    /**
     * Saves CO and temperature settings through saveSensorSetting. The reply is parsed as
     * CommonResponse.
     */
    public static void saveCOTemperatureSettings(final DeviceCOTemperatureSettings deviceCOTemperatureSettings, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call = apiService.saveSensorSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, deviceCOTemperatureSettings);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveCOTemperatureSettings(deviceCOTemperatureSettings, deviceType, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Saves a DeviceOption for the device type; the reply is parsed as CommonJsonResponse rather
     * than CommonResponse.
     */
    public static void saveDeviceOption(final String deviceType, final DeviceOption option, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.saveDeviceOption("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, option).enqueue(new Callback<CommonJsonResponse>() {
            @Override
            public void onResponse(Call<CommonJsonResponse> call, Response<CommonJsonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveDeviceOption(deviceType, option, callback);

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
            public void onFailure(Call<CommonJsonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Posts Wi-Fi settings through postDeviceWifi with a CommonResponse reply; deleteDeviceWifi
     * sends the same request type to another endpoint.
     */
    public static void saveDeviceWifi(final ResetWiFiRequest resetWiFiRequest, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call = apiService.postDeviceWifi("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, resetWiFiRequest);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveDeviceWifi(resetWiFiRequest, deviceType, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Saves a favorite device. No device type is sent, and the reply is parsed as
     * CommonResponse.
     */
    public static void saveFavoriteDevice(final FavoriteDevice favoriteDevice, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.saveFavoriteDevice("bearer " + AppPreference.getStringPreferences("prefKeyToken"), favoriteDevice).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveFavoriteDevice(favoriteDevice, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Saves a SettingSummery for the device type; getGarageSettings is the matching reader.
     */
    public static void saveGarageSettings(final SettingSummery settingSummery, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call = apiService.saveGarageSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, settingSummery);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveGarageSettings(settingSummery, deviceType, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends a GetDeviceStatus.Result, the nested type from the getDeviceStatus reply, through
     * saveDeviceHoldState; the reply is parsed as CommonJsonResponse.
     */
    public static void saveHoldState(final String deviceType, final GetDeviceStatus.Result result, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.saveDeviceHoldState("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, result).enqueue(new Callback<CommonJsonResponse>() {
            @Override
            public void onResponse(Call<CommonJsonResponse> call, Response<CommonJsonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveHoldState(deviceType, result, callback);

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
            public void onFailure(Call<CommonJsonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }

        });
    }

    /**
     * isNeedToupdate true calls updateIntegration and false calls saveIntegration. Both parse into
     * CommonResponse, and the replay keeps the flag.
     */
    public static void saveIntegrationSetting(final IntegrationSummery integrationSummery, final String deviceType, final boolean isNeedToupdate, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<CommonResponse> call;
        if (isNeedToupdate)
            call = apiService.updateIntegration("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, integrationSummery);
        else
            call = apiService.saveIntegration("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, integrationSummery);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveIntegrationSetting(integrationSummery, deviceType, isNeedToupdate, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * isNewSave true posts a new timer through postTimer, false calls updateTimer; both replies
     * parse as TimerInfoResponse.
     */
    public static void saveTimer(final TimerInfo timerInfo, final String deviceType, final boolean isNewSave, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<TimerInfoResponse> call1;
        if (isNewSave)
            call1 = apiService.postTimer("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, timerInfo);
        else
            call1 = apiService.updateTimer("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, timerInfo);
        call1.enqueue(new Callback<TimerInfoResponse>() {
            @Override
            public void onResponse(Call<TimerInfoResponse> call1, Response<TimerInfoResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveTimer(timerInfo, deviceType, isNewSave, callback);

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
            public void onFailure(Call<TimerInfoResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * isSaveInfo true calls saveSharingInfo, false calls updateSharingInfo; the false case reaches
     * the same endpoint as updateSharingInfo with isForDelete false.
     */
    public static void saveUpdateSharingInfo(final SharingInfo sharingInfo, final String deviceType, final boolean isSaveInfo, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<CommonResponse> call;
        if (isSaveInfo)
            call = apiService.saveSharingInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, sharingInfo);
        else
            call = apiService.updateSharingInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, sharingInfo);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveUpdateSharingInfo(sharingInfo, deviceType, isSaveInfo, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends a DeviceInfo through saveAutoUpdateSetting; updateFirmaware sends the same type to
     * UpdateFirmware.
     */
    public static void saveautoUpdateSettings(final DeviceInfo deviceInfo, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call1 = apiService.saveAutoUpdateSetting("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, deviceInfo);
        call1.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                saveautoUpdateSettings(deviceInfo, deviceType, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends Feedback with the stored token. feedback is not final but is never reassigned, so the
     * replay can capture it.
     */
    public static void sendFeedback(Feedback feedback, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.sendFeedback("bearer " + AppPreference.getStringPreferences("prefKeyToken"), feedback).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                sendFeedback(feedback, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Overload for DeviceLog.AppLog. Java picks an overload by the static type of its argument,
     * and the replay passes log, declared as AppLog, so the retry re-enters this same overload.
     */
    public static void sendLogs(DeviceLog.AppLog log, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.sendLogs("bearer " + AppPreference.getStringPreferences("prefKeyToken"), log).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                sendLogs(log, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Overload for a whole DeviceLog; the replay stays in this overload because log is declared as
     * DeviceLog.
     */
    public static void sendLogs(DeviceLog log, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.sendLogs("bearer " + AppPreference.getStringPreferences("prefKeyToken"), log).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                sendLogs(log, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Updates the account. The reply is parsed as CommonResponse, and a 401 re-sends the same
     * Account.
     */
    public static void updateAccount(final Account account, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call1 = apiService.updateAccount("bearer " + AppPreference.getStringPreferences("prefKeyToken"), account);
        call1.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                updateAccount(account, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends a DeviceInfoList through updateDeviceBatteryStatus and parses the reply as
     * PostDeviceResponse, the type used for device registration.
     */
    public static void updateBatteryStatus(final DeviceInfoList deviceInfoList, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.updateDeviceBatteryStatus("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, deviceInfoList).enqueue(new Callback<PostDeviceResponse>() {
            @Override
            public void onResponse(Call<PostDeviceResponse> call, Response<PostDeviceResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                updateBatteryStatus(deviceInfoList, deviceType, callback);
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
            public void onFailure(Call<PostDeviceResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends a DeviceInfo to UpdateFirmware. The reply is parsed as CommonResponse and handed
     * over as the raw Response.
     */
    public static void updateFirmaware(final DeviceInfo deviceInfo, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call1 = apiService.UpdateFirmware("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, deviceInfo);
        call1.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                updateFirmaware(deviceInfo, deviceType, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * Sends the profile as an account update. RefreshOnUnauthorizedCallback keeps the account, so
     * a 401 refreshes the token and repeats the update.
     */
    public static void updateProfile(final Account account, final ApiResponse callback) {
        // The endpoint and Account body are the same as in updateAccount; the difference is the
        // named callback class that carries the retry.
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.updateAccount("bearer " + AppPreference.getStringPreferences("prefKeyToken"), account).enqueue(new RefreshOnUnauthorizedCallback(callback, account));
    }

    /**
     * Sends a DeviceLeftStateNotification through changeLeftNotification and parses the reply as
     * CommonResponse.
     */
    public static void updateReminder(final DeviceLeftStateNotification deviceLeftStateNotification, final String deviceType, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        apiService.changeLeftNotification("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, deviceLeftStateNotification).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                updateReminder(deviceLeftStateNotification, deviceType, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }


    /**
     * isForDelete true sends the ScheduleInfo to deleteSchedule, false to putScheduleInfo. The
     * flag is not final but is never reassigned, so the replay can capture it and repeat the same
     * choice.
     */
    public static void updateSchedule(final ScheduleInfo scheduleInfo, final String deviceType, boolean isForDelete, final ApiResponse callback) {

        ApiInterface apiService = getClient().create(ApiInterface.class);
        final Call<CommonResponse> call;
        if (isForDelete)
            call = apiService.deleteSchedule("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, scheduleInfo);
        else
            call = apiService.putScheduleInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, scheduleInfo);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                updateSchedule(scheduleInfo, deviceType, isForDelete, callback);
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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }

    /**
     * isForDelete true calls deleteSharingInfo, false calls updateSharingInfo;
     * saveUpdateSharingInfo covers creating an entry.
     */
    public static void updateSharingInfo(final SharingInfo sharingInfo, final String deviceType, final boolean isForDelete, final ApiResponse callback) {
        ApiInterface apiService = getClient().create(ApiInterface.class);
        Call<CommonResponse> call;
        if (isForDelete)
            call = apiService.deleteSharingInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, sharingInfo);
        else
            call = apiService.updateSharingInfo("bearer " + AppPreference.getStringPreferences("prefKeyToken"), deviceType, sharingInfo);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (callback != null) {
                    if (response.code() == 401) {
                        refreshAccessToken(new RefreshTokenListener() {
                            @Override
                            public void onRefresh() {
                                updateSharingInfo(sharingInfo, deviceType, isForDelete, callback);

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
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (callback != null)
                    callback.onFailed(t);
            }
        });
    }
}
