/*
 * Declares the Retrofit service for every HTTP call the app makes to its backend. Sign-in calls
 * post form fields to the Token endpoint. Account, device-list and app calls sit under NexxCore,
 * and device calls take a {product} path segment that picks the product's route. Nearly all calls
 * take the Authorization header value as their first argument. Bodies are model objects written by
 * the converter configured on the Retrofit instance, and replies are parsed into the declared
 * model types. A caller gets an implementation from Retrofit, calls a method to get a Call, and
 * then executes or enqueues it.
 */
package com.dranetix.nexxhome.apis;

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
import com.dranetix.nexxhome.models.DeleteWiFiResponse;
import com.dranetix.nexxhome.models.DeviceActivationRequest;
import com.dranetix.nexxhome.models.DeviceCOTemperatureSettings;
import com.dranetix.nexxhome.models.DeviceFirmwareResponse;
import com.dranetix.nexxhome.models.DeviceInfo;
import com.dranetix.nexxhome.models.DeviceInfoList;
import com.dranetix.nexxhome.models.DeviceInfoResponse;
import com.dranetix.nexxhome.models.DeviceLeftStateNotification;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.DeviceLog;
import com.dranetix.nexxhome.models.DeviceOption;
import com.dranetix.nexxhome.models.DeviceOptionResponse;
import com.dranetix.nexxhome.models.DeviceTypeResponse;
import com.dranetix.nexxhome.models.FavoriteDevice;
import com.dranetix.nexxhome.models.FavoriteDeviceResponse;
import com.dranetix.nexxhome.models.Feedback;
import com.dranetix.nexxhome.models.ForgotPassword;
import com.dranetix.nexxhome.models.GetDeviceStatus;
import com.dranetix.nexxhome.models.HelpScreens;
import com.dranetix.nexxhome.models.HistoryInfoResponse;
import com.dranetix.nexxhome.models.IntegrationResponse;
import com.dranetix.nexxhome.models.IntegrationSummery;
import com.dranetix.nexxhome.models.Notification;
import com.dranetix.nexxhome.models.NotificationResponse;
import com.dranetix.nexxhome.models.OfferCode;
import com.dranetix.nexxhome.models.OfferResponse;
import com.dranetix.nexxhome.models.OpenZoneResponse;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.models.PostDeviceResponse;
import com.dranetix.nexxhome.models.PostDevices;
import com.dranetix.nexxhome.models.PostSubscription;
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
import com.dranetix.nexxhome.models.SpeechRequest;
import com.dranetix.nexxhome.models.Subscription;
import com.dranetix.nexxhome.models.SubscriptionResponse;
import com.dranetix.nexxhome.models.TimerInfo;
import com.dranetix.nexxhome.models.TimeZone;
import com.dranetix.nexxhome.models.TimerInfoResponse;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.models.UserCustomZones;
import com.dranetix.nexxhome.models.WiFiInfoResponse;
import com.dranetix.nexxhome.models.ZonesPost;
import com.dranetix.nexxhome.models.ZonesResult;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiInterface {

    /**********************************
     *
     * User sign-in APIs, used by UserApiClient without a bearer token
     *
     **********************************/
    // Sign in: OAuth password grant, form encoded
    @FormUrlEncoded
    @POST("Token")
    Call<User> login(@Field("grant_type") String grantType, @Field("username") String userName, @Field("password") String password);

    // New access token: OAuth refresh_token grant, form encoded
    @FormUrlEncoded
    @POST("Token")
    Call<User> refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

    // Create the sign-in account; body keys as CreateAccount, Password included
    @POST("NexxCore/Register")
    Call<ForgotPassword> registerUser(@Body CreateAccount account);

    // Send a password reset code; body {"Email"}
    @POST("NexxCore/ForgotPassword")
    Call<ForgotPassword> forgotPassword(@Body Map<String, String> email);

    // Set a new password with the reset code; body {"Email", "Password", "Code"}
    @POST("NexxCore/ResetPassword")
    Call<ForgotPassword> resetPassword(@Body Map<String, String> reset);

    // Time zones the user can pick
    @GET("NexxCore/TimeZone")
    Call<List<TimeZone>> getTimeZoneList();

    // Reachability check; any reply means the API can be reached
    @GET("NexxCore/Ping")
    Call<ResponseBody> getPing();

    /**********************************
     *
     * NexxHome APIs start
     *
     **********************************/
    // Get favorite devices
    @GET("NexxCore/UserFavoriteDevice")
    Call<FavoriteDeviceResponse> getFavoriteDevice(@Header("Authorization") String token);

    // Get device WiFi info
    @GET("{product}/DeviceWifi/{userInfo}")
    Call<WiFiInfoResponse> getDeviceWifi(@Header("Authorization") String token, @Path("product") String product, @Path("userInfo") JSONObject userInfo);

    // Get device state
    @GET("{product}/DeviceState/{deviceId}")
    Call<GetDeviceStatus> getDeviceStatus(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceInfo);

    // Delete device's WiFi
    @HTTP(method = "DELETE", path = "{product}/DeviceWifi", hasBody = true)
    Call<DeleteWiFiResponse> deleteDeviceWiFI(@Header("Authorization") String token, @Path("product") String product, @Body ResetWiFiRequest resetWiFiRequest);

    // Post device WiFi
    @POST("{product}/DeviceWifi")
    Call<CommonResponse> postDeviceWifi(@Header("Authorization") String token, @Path("product") String product, @Body ResetWiFiRequest resetRequest);

    // Activate Device
    @POST("{product}/ActivateDevice")
    Call<CommonResponse> activateDevice(@Header("Authorization") String token, @Path("product") String product, @Body DeviceActivationRequest deviceInfo);

    // Register Device
    @POST("{product}/DeviceRegistration")
    Call<PostDeviceResponse> postGarageDevice(@Header("Authorization") String Authorization, @Path("product") String product, @Body PostDevice postDevice);

    // Register Devices  optional GarageDoor Product info
    @POST("{product}/DeviceRegistrationAll")
    Call<PostDeviceResponse> postDevices(@Header("Authorization") String Authorization, @Path("product") String product, @Body PostDevices postDevices);

    // Delete Device  optional GarageDoor Product info
    @HTTP(method = "DELETE", path = "{product}/DeviceRegistration", hasBody = true)
    Call<CommonResponse> deleteDevice(@Header("Authorization") String Authorization, @Path("product") String product, @Body DeleteDeviceRequest deviceRequest);

    // Update battery status   optional GarageDoor Product info
    @PUT("{product}/DeviceWirelessSensorInfo")
    Call<PostDeviceResponse> updateDeviceBatteryStatus(@Header("Authorization") String token, @Path("product") String product, @Body DeviceInfoList deviceInfo);

    // Get device history
    @GET("{product}/DeviceHistory/{deviceId}")
    Call<HistoryInfoResponse> getDeviceHistory(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    // Update user account
    @PUT("NexxCore/Account")
    Call<CommonResponse> updateAccount(@Header("Authorization") String token, @Body Account account);

    // Create user account
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("NexxCore/Account")
    Call<CreateUserResponse> registerAccount(@Header("Authorization") String token, @Body CreateAccount createAccount);

    // Delete account
    @HTTP(method = "DELETE", path = "NexxCore/Account", hasBody = true)
    Call<CommonResponse> deleteAccount(@Header("Authorization") String token, @Body Account account);

    /**
     * Ends the session identified by the Authorization header. The JSONObject body is written by
     * the configured converter like any other body, not as raw JSON text. The reply is only the
     * generic CommonResponse, so callers can check the status but get no data back.
     */
    @POST("NexxCore/Logout")
    Call<CommonResponse> logoutAccount(@Header("Authorization") String token, @Body JSONObject account);

    // Get the list of user's devices
    @GET("NexxCore/UserRegisteredDevice")
    Call<DeviceListResponse> getDeviceList(@Header("Authorization") String token);

    // Get history for devices
    @POST("NexxCore/UserDeviceHistory")
    Call<DeviceListResponse> getDeviceHistory(@Header("Authorization") String token, @Header("Token") String device, @Header("DeviceType")  String deviceType, @Body RequestBody date);


    // Get the device type list
    @GET("NexxCore/Product")
    Call<DeviceTypeResponse> getDeviceType(@Header("Authorization") String token);

    // Get a registered device
    @GET("NexxCore/UserRegisteredDevice/{DeviceId}")
    Call<DeviceListResponse> getDevice(@Header("Authorization") String token, @Path("DeviceId") JSONObject DeviceId);

    // Get Device info
    @GET("{product}/DeviceInfo/{deviceId}")
    Call<DeviceInfoResponse> getDeviceInfo(@Header("Authorization") String token,  @Path("product") String product, @Path("deviceId") JSONObject DeviceId);

    // Get account info
    @GET("NexxCore/Account")
    Call<AccountResponse> getAccount(@Header("Authorization") String token);

    // Get user notification information
    @GET("{product}/DeviceNotification/{uesrInfo}")
    Call<NotificationResponse> getNotification(@Header("Authorization") String token,  @Path("product") String product, @Path("uesrInfo") JSONObject UserInfo);

    /**
     * Uses the same NotificationResponse type as getNotification but a separate
     * DeviceNotificationSetting route. The JSONObject becomes one URL-encoded path segment through
     * Retrofit's string conversion, which is toString() unless a converter supplies another. A
     * reply of this type may therefore come from either route, and the caller has to know which
     * call it made.
     */
    @GET("{product}/DeviceNotificationSetting/{uesrInfo}")
    Call<NotificationResponse> getNotificationSetting(@Header("Authorization") String token,  @Path("product") String product, @Path("uesrInfo") JSONObject UserInfo);

    // Update user notification information
    @PUT("{product}/DeviceNotification")
    Call<CommonResponse> updateNotification(@Header("Authorization") String token,  @Path("product") String product, @Body Notification userInfo);

    /**
     * Same path and Notification body as updateNotification above; only the HTTP verb differs. The
     * server sees nothing else to tell the two apart, so switching between POST and PUT here
     * changes what the server does with the same data.
     */
    @POST("{product}/DeviceNotification")
    Call<CommonResponse> postNotification(@Header("Authorization") String token,  @Path("product") String product, @Body Notification userInfo);

    /**
     * PUT on the DeviceNotificationSetting route, the write side of getNotificationSetting. It
     * takes the same Notification model as the notification calls, so one object type carries both
     * notifications and their settings.
     */
    @PUT("{product}/DeviceNotificationSetting")
    Call<CommonResponse> updateNotificationSetting(@Header("Authorization") String token,  @Path("product") String product, @Body Notification userInfo);

    /**
     * POST twin of updateNotificationSetting, with the same path and body type. As with the
     * notification pair, the verb alone separates the two requests.
     */
    @POST("{product}/DeviceNotificationSetting")
    Call<CommonResponse> postNotificationSetting(@Header("Authorization") String token,  @Path("product") String product, @Body Notification userInfo);

    // Get schedule info
    @GET("{product}/DeviceSchedule/{uesrInfo}")
    Call<ScheduleInfoResponse> getScheduleInfo(@Header("Authorization") String token,  @Path("product") String product, @Path("uesrInfo") JSONObject UserInfo);

    // Save schedule info
    @POST("{product}/DeviceSchedule")
    Call<CommonResponse> postScheduleInfo(@Header("Authorization") String token,  @Path("product") String product, @Body ScheduleInfo scheduleInfo);


    // Update schedule info
    @PUT("{product}/DeviceSchedule")
    Call<CommonResponse> putScheduleInfo(@Header("Authorization") String token,  @Path("product") String product, @Body ScheduleInfo scheduleInfo);

    // Delete schedule info
    @HTTP(method = "DELETE", path = "{product}/DeviceSchedule", hasBody = true)
    Call<CommonResponse> deleteSchedule(@Header("Authorization") String Authorization, @Path("product") String product, @Body ScheduleInfo scheduleInfo);

    //PushNotificationIDentity
    @POST("NexxCore/PushToken")
    Call<PushTokenResponse> postPushToken(@Header("Authorization") String token,  @Body PushTokenRequest pushToken);

    // Save sharing information
    @POST("{product}/DeviceSharing")
    Call<CommonResponse> saveSharingInfo(@Header("Authorization") String token,  @Path("product") String product, @Body SharingInfo sharingInfo);

    // Save user feedback
    @POST("NexxCore/Feedback")
    Call<CommonResponse> sendFeedback(@Header("Authorization") String token, @Body Feedback feedback);

    // Send logs
    @POST("NexxCore/TroubleShootingLog")
    Call<CommonResponse> sendLogs(@Header("Authorization") String token, @Body DeviceLog logs);

    // Send logs
    @POST("NexxCore/TroubleShootingLog")
    Call<CommonResponse> sendLogs(@Header("Authorization") String token, @Body DeviceLog.AppLog logs);

    // Get sharing information
    @GET("{product}/DeviceSharing/{deviceId}")
    Call<SharingInfoResponse> getDeviceSharing(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    // Delete Sharing information
    @HTTP(method = "DELETE", path = "{product}/DeviceSharing", hasBody = true)
    Call<CommonResponse> deleteSharingInfo(@Header("Authorization") String token, @Path("product") String product, @Body SharingInfo sharingInfo);

    // Sharing information by email
    @POST("{product}/DeviceSharing")
    Call<SharingInfoByEmailResponse> getSharingInfoByEmail(@Header("Authorization") String token, @Path("product") String product, @Body RequestGet email);


    // Update Sharing information
    @PUT("{product}/DeviceSharing")
    Call<CommonResponse> updateSharingInfo(@Header("Authorization") String token, @Path("product") String product, @Body SharingInfo sharingInfo);

    // Get smart skill enable setting
    @GET("NexxCore/AccountSmartSkillSetting/{uesrInfo}")
    Call<CommonJsonResponse> getSmartSkillEnableSetting(@Header("Authorization") String token, @Path("uesrInfo") JSONObject UserInfo);

    @POST("api/Nexx/Mobile/AmazonPolly/AlarmZone")
    Call<ResponseBody> getSpeechFile(@Header("Authorization") String token, @Body SpeechRequest speechRequest);


    /**
     * Reads integration settings for a product. The JSONObject argument fills the {uesrInfo}
     * segment as its URL-encoded string form, so its keys and values shape the request path.
     */
    @GET("{product}/DeviceIntegration/{uesrInfo}")
    Call<IntegrationResponse> getIntegration(@Header("Authorization") String token, @Path("product") String product, @Path("uesrInfo") JSONObject UserInfo);

    /**
     * POST of an IntegrationSummery to the same route that getIntegration reads. Only
     * CommonResponse comes back, so a caller that wants the stored state must call getIntegration
     * again.
     */
    @POST("{product}/DeviceIntegration")
    Call<CommonResponse> saveIntegration(@Header("Authorization") String token, @Path("product") String product, @Body IntegrationSummery settingSummery);

    /**
     * PUT twin of saveIntegration with the same path and body type. The verb alone tells the
     * server which of the two operations is meant.
     */
    @PUT("{product}/DeviceIntegration")
    Call<CommonResponse> updateIntegration(@Header("Authorization") String token, @Path("product") String product, @Body IntegrationSummery integrationSummery);


    // garage door settings
    @GET("{product}/DeviceSetting/{deviceId}")
    Call<SettingSummeryResponse> getGarageSetting(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    /**
     * Only a PUT is declared for DeviceSetting, so SettingSummery changes are always sent as
     * updates. The reply is CommonResponse, not the SettingSummeryResponse that getGarageSetting
     * returns.
     */
    @PUT("{product}/DeviceSetting")
    Call<CommonResponse> saveGarageSetting(@Header("Authorization") String token,  @Path("product") String product, @Body SettingSummery settingSummery);

    // Get auto open settings
    @GET("{product}/DeviceAutoOpen/{deviceInfo}")
    Call<AutoOpenResponse> getAuoOpenSetting(@Header("Authorization") String token, @Path("product") String product, @Path("deviceInfo") JSONObject deviceInfo);

    // Update the AutoOpen settings
    @POST("{product}/DeviceAutoOpen")
    Call<CommonResponse> setAuoOpenSetting(@Header("Authorization") String token,  @Path("product") String product, @Body AutoOpen autoOpen);

    // Activate or deactivate device left notifications
    @PUT("{product}/DeviceLeftStateNotification")
    Call<CommonResponse> changeLeftNotification(@Header("Authorization") String token,  @Path("product") String product, @Body DeviceLeftStateNotification notification);

    // Update the device's firmware settings
    @PUT("{product}/DeviceInfo")
    Call<CommonResponse> saveAutoUpdateSetting(@Header("Authorization") String token, @Path("product") String product, @Body DeviceInfo deviceInfo);

    // Get the device firmware settings based on product type
    @GET("{product}/DeviceFirmware/{deviceId}")
    Call<DeviceFirmwareResponse> getDeviceFirmware(@Header("Authorization") String token,  @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    // Get app update
    @GET("NexxCore/AppReleaseVersion/{OSName}")
    Call<AppVersionResult> getAppUpdate(@Header("Authorization") String token, @Path("OSName") JSONObject OSName);

    // Get device firmware update
    @GET("{product}/DeviceFirmware/{deviceId}")
    Call<AppVersionResult> getFirmwareUpdate(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    // Update device firmware
    @PUT("{product}/DeviceFirmware")
    Call<CommonResponse> UpdateFirmware(@Header("Authorization") String token, @Path("product") String product, @Body DeviceInfo deviceInfo);

    // Get help screen
    @GET("NexxCore/AppScreen/{deviceId}")
    Call<HelpScreens> getHelpScreen(@Header("Authorization") String token, @Path("deviceId") JSONObject deviceId);

    /**
     * Same AppScreen route and HelpScreens reply type as getHelpScreen, but without the trailing
     * id segment. This yields the unfiltered form of the request.
     */
    @GET("NexxCore/AppScreen")
    Call<HelpScreens> getHelpInformation(@Header("Authorization") String token);


    // Get a subscription list for device
    @GET("api/Nexx/Service/NexxSubscription/Subscription/{product}")
    Call<SubscriptionResponse> getSubscriptions(@Header("Authorization") String token, @Path("product") JSONObject productId);

    // Add subscription
    @POST("api/Nexx/Mobile/NexxSubscription/AccountSubscription")
    Call<CommonResponse> accountSubscription(@Header("Authorization") String token, @Body PostSubscription postSubscription);

    // Delete subscription
    @HTTP(method = "DELETE", path = "api/Nexx/Service/NexxSubscription/Subscription", hasBody = true)
    Call<CommonResponse> deleteSubscription(@Header("Authorization") String token, @Body Subscription subscription);

    // Get alarm model
    @GET("NexxAlarm/AlarmModels")
    Call<AlarmModelResponse> getAlarmModelType(@Header("Authorization") String token);

    // Get COTemperatureSettings
    @GET("{product}/DeviceSensorSetting/{deviceId}")
    Call<COTemperatureResponse> getCoTemperatureSetting(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    // Save COTemperatureSettings
    @POST("{product}/DeviceSensorSetting")
    Call<CommonResponse> saveSensorSetting(@Header("Authorization") String token, @Path("product") String product, @Body DeviceCOTemperatureSettings deviceSettings);

    // User Custom zones
    @GET("{product}/UserCustomZones")
    Call<UserCustomZones> getUserCustomZones(@Header("Authorization") String token, @Path("product") String product);

    // Get Timer info
    @GET("{product}/DeviceTimer/{userInfo}")
    Call<TimerInfoResponse> getTimer(@Header("Authorization") String token, @Path("product") String product, @Path("userInfo") JSONObject UserInfo);

    // Post Timer info
    @POST("{product}/DeviceTimer")
    Call<TimerInfoResponse> postTimer(@Header("Authorization") String token,  @Path("product") String product, @Body TimerInfo timerInfo);

    // Update Timer info
    @PUT("{product}/DeviceTimer")
    Call<TimerInfoResponse> updateTimer(@Header("Authorization") String token, @Path("product") String product, @Body TimerInfo timerInfo);

    // Post Favorite Device
    @POST("NexxCore/UserFavoriteDevice")
    Call<CommonResponse> saveFavoriteDevice(@Header("Authorization") String token, @Body FavoriteDevice device);

    // Save Hold State
    @POST("{product}/DeviceHoldState")
    Call<CommonJsonResponse> saveDeviceHoldState(@Header("Authorization") String token,  @Path("product") String product, @Body GetDeviceStatus.Result state);

    /********************************
     * IZIPRO APIs
     *******************************/
    // Get Zone list for a device
    @GET("{product}/DeviceZoneSetting/{deviceId}")
    Call<ZonesResult> getZones(@Header("Authorization") String token,  @Path("product") String product, @Path("deviceId") JSONObject deviceId);


    // Save Zones
    @POST("{product}/DeviceZoneSetting")
    Call<CommonResponse> postZone(@Header("Authorization") String token, @Path("product") String product, @Body ZonesPost zonesPost);

    // Save Option info
    @PUT("{product}/DeviceOption")
    Call<CommonJsonResponse> saveDeviceOption(@Header("Authorization") String token,  @Path("product") String product,  @Body DeviceOption deviceOption);


    // Get Option info
    @GET("{product}/DeviceOption/{deviceId}")
    Call<DeviceOptionResponse> getDeviceOption(@Header("Authorization") String token,  @Path("product") String product,  @Path("deviceId") JSONObject deviceId);

    // Open Zone List
    @GET("{product}/DeviceOpenZone/{deviceId}")
    Call<OpenZoneResponse> getOpenZones(@Header("Authorization") String token,  @Path("product") String product, @Path("deviceId") JSONObject deviceId);


    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);


    // Offer codes
    @GET("api/Nexx/MobileWeb/NexxSubscription/Offer/{code}")
    Call<OfferResponse> verifyOfferCode(@Header("Authorization") String token, @Path("code") JSONObject code);

    /**
     * Applies an offer code sent in the OfferCode body, while verifyOfferCode above sends the code
     * in the path with GET. Both return OfferResponse, so a caller can check a code before
     * applying it with the same reply handling.
     */
    @POST("api/Nexx/MobileWeb/NexxSubscription/ApplyOfferCode")
    Call<OfferResponse> applyOfferCode(@Header("Authorization") String token, @Body OfferCode offerCode);
}
