/*
 * Declares the backend's REST endpoints as a Retrofit service, so a Retrofit instance can generate
 * an implementation whose methods each return an unsent Call to execute or enqueue once. Every
 * endpoint except the dynamic-URL download takes the caller's Authorization value as a header,
 * sent verbatim. Account, push, feedback, favourite, help and product endpoints sit under fixed
 * prefixes such as NexxCore, while device endpoints take a caller-supplied product string as their
 * first path segment. Reads are GETs, often with a JSONObject's text embedded in the path, and
 * changes send a model as the body through POST, PUT or a DELETE declared with @HTTP. The
 * interface holds no state; the base URL and body converter come from whichever Retrofit builder
 * creates it.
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
import com.dranetix.nexxhome.models.DeviceInfo;
import com.dranetix.nexxhome.models.DeviceInfoList;
import com.dranetix.nexxhome.models.DeviceInfoResponse;
import com.dranetix.nexxhome.models.DeviceLeftStateNotification;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.DeviceLog;
import com.dranetix.nexxhome.models.DeviceTypeResponse;
import com.dranetix.nexxhome.models.FavoriteDevice;
import com.dranetix.nexxhome.models.FavoriteDeviceResponse;
import com.dranetix.nexxhome.models.Feedback;
import com.dranetix.nexxhome.models.GetDeviceStatus;
import com.dranetix.nexxhome.models.HelpScreens;
import com.dranetix.nexxhome.models.HistoryInfoResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.IntegrationResponse;
import com.dranetix.nexxhome.models.IntegrationSummery;
import com.dranetix.nexxhome.models.NexxResponse;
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
import com.dranetix.nexxhome.models.Subscription;
import com.dranetix.nexxhome.models.SubscriptionResponse;
import com.dranetix.nexxhome.models.TimerInfo;
import com.dranetix.nexxhome.models.TimerInfoResponse;
import com.dranetix.nexxhome.models.WiFiInfoResponse;
import com.dranetix.nexxhome.models.ZonesPost;
import com.dranetix.nexxhome.models.ZonesResult;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface NexxApiInterface {

    /**
     * Only this method declares a Content-Type header explicitly; the others rely on whatever
     * content type the body converter produces.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("NexxCore/Account")
    Call<CreateUserResponse> registerAccount(@Header("Authorization") String token, @Body CreateAccount params);

    /**
     * Reading, updating and deleting the account share this one path, so the HTTP verb alone
     * selects the server action.
     */
    @GET("NexxCore/Account")
    Call<AccountResponse> getAccount(@Header("Authorization") String token);

    @PUT("NexxCore/Account")
    Call<CommonResponse> updateAccount(@Header("Authorization") String token, @Body Account account);

    @POST("NexxCore/PushToken")
    Call<PushTokenResponse> postPushToken(@Header("Authorization") String token, @Body PushTokenRequest _request);

    @POST("NexxCore/Feedback")
    Call<CommonResponse> sendFeedback(@Header("Authorization") String token, @Body Feedback _request);

    /**
     * Retrofit inserts the JSONObject's toString() text into {deviceId} and URL-encodes it because
     * encoded is not set; a null value makes Retrofit throw IllegalArgumentException when the Call
     * is built. The same applies to every JSONObject path parameter below.
     */
    @GET("{product}/DeviceState/{deviceId}")
    Call<GetDeviceStatus> getDeviceStatus(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    /**
     * Registers one device; postDevices registers a batch through DeviceRegistrationAll, and both
     * return PostDeviceResponse.
     */
    @POST("{product}/DeviceRegistration")
    Call<PostDeviceResponse> postGarageDevice(@Header("Authorization") String token, @Path("product") String product, @Body PostDevice _request);

    @HTTP(method = "DELETE", path = "{product}/DeviceRegistration", hasBody = true)
    Call<CommonResponse> deleteDevice(@Header("Authorization") String token, @Path("product") String product, @Body DeleteDeviceRequest object);

    /**
     * Both this method and saveAutoUpdateSetting send a DeviceInfo with PUT, but to DeviceFirmware
     * and DeviceInfo respectively, so the path decides what the server changes.
     */
    @PUT("{product}/DeviceFirmware")
    Call<CommonResponse> UpdateFirmware(@Header("Authorization") String token, @Path("product") String product, @Body DeviceInfo _request);

    @PUT("{product}/DeviceLeftStateNotification")
    Call<CommonResponse> changeLeftNotification(@Header("Authorization") String token, @Path("product") String product, @Body DeviceLeftStateNotification request);

    /**
     * Overloaded with the POST variant further down, which is chosen by its four-argument
     * signature and hits a NexxCore path instead of a product path.
     */
    @GET("{product}/DeviceHistory/{deviceId}")
    Call<HistoryInfoResponse> getDeviceHistory(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    @POST("{product}/ActivateDevice")
    Call<CommonResponse> activateDevice(@Header("Authorization") String token, @Path("product") String product, @Body DeviceActivationRequest _request);

    @POST("NexxCore/Logout")
    Call<CommonResponse> logoutAccount(@Header("Authorization") String token, @Body JSONObject logAccount);

    @HTTP(method = "DELETE", path = "NexxCore/Account", hasBody = true)
    Call<CommonResponse> deleteAccount(@Header("Authorization") String token, @Body Account account);

    @GET("{product}/DeviceWifi/{uesrInfo}")
    Call<WiFiInfoResponse> getDeviceWifi(@Header("Authorization") String token, @Path("product") String product, @Path("uesrInfo") JSONObject device);

    /**
     * The POST and DELETE variants share the path and the ResetWiFiRequest body, so only the verb
     * distinguishes setting from removing Wi-Fi.
     */
    @POST("{product}/DeviceWifi")
    Call<CommonResponse> postDeviceWifi(@Header("Authorization") String token, @Path("product") String product, @Body ResetWiFiRequest device);

    @HTTP(method = "DELETE", path = "{product}/DeviceWifi", hasBody = true)
    Call<DeleteWiFiResponse> deleteDeviceWiFI(@Header("Authorization") String token, @Path("product") String product, @Body ResetWiFiRequest device);

    /**
     * Retrofit passes the full parameterized return type to the converter, so the List<HomeDevice>
     * inside NexxResponse is deserialized with its element type.
     */
    @GET("NexxCore/UserRegisteredDevice")
    Call<NexxResponse<List<HomeDevice>>> getDeviceList(@Header("Authorization") String authorization);

    @GET("NexxCore/UserFavoriteDevice")
    Call<FavoriteDeviceResponse> getFavoriteDevice(@Header("Authorization") String authorization);

    @POST("NexxCore/UserFavoriteDevice")
    Call<CommonResponse> saveFavoriteDevice(@Header("Authorization") String authorization, @Body FavoriteDevice favoriteDevice);

    @GET("NexxCore/AppReleaseVersion/{OSName}")
    Call<AppVersionResult> getAppUpdate(@Header("Authorization") String token, @Path("OSName") JSONObject info);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @POST("{product}/DeviceRegistrationAll")
    Call<PostDeviceResponse> postDevices(@Header("Authorization") String token, @Path("product") String product, @Body PostDevices devices);

    /**
     * Returns the general help screens; getHelpScreen narrows them to one device via the path.
     */
    @GET("NexxCore/AppScreen")
    Call<HelpScreens> getHelpInformation(@Header("Authorization") String token);

    @GET("NexxCore/AppScreen/{deviceId}")
    Call<HelpScreens> getHelpScreen(@Header("Authorization") String token, @Path("deviceId") JSONObject deviceId);

    @GET("NexxCore/AccountSmartSkillSetting/{uesrInfo}")
    Call<CommonJsonResponse> getSmartSkillEnableSetting(@Header("Authorization") String token, @Path("uesrInfo") JSONObject preferences);

    /**
     * Paired with saveGarageSetting, which writes the SettingSummery back with PUT to the same
     * path minus the device segment.
     */
    @GET("{product}/DeviceSetting/{deviceId}")
    Call<SettingSummeryResponse> getGarageSetting(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceInfo);

    @PUT("{product}/DeviceSetting")
    Call<CommonResponse> saveGarageSetting(@Header("Authorization") String token, @Path("product") String product, @Body SettingSummery settingSummery);

    @GET("{product}/DeviceAutoOpen/{deviceInfo}")
    Call<AutoOpenResponse> getAuoOpenSetting(@Header("Authorization") String token, @Path("product") String product, @Path("deviceInfo") JSONObject deviceInfo);

    @POST("{product}/DeviceAutoOpen")
    Call<CommonResponse> setAuoOpenSetting(@Header("Authorization") String token, @Path("product") String product, @Body AutoOpen autoOpen);

    @GET("{product}/DeviceSensorSetting/{deviceId}")
    Call<COTemperatureResponse> getCoTemperatureSetting(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceInfo);

    @POST("{product}/DeviceSensorSetting")
    Call<CommonResponse> saveSensorSetting(@Header("Authorization") String token, @Path("product") String product, @Body DeviceCOTemperatureSettings settings);

    /**
     * Notifications and notification settings each have GET, POST and PUT forms built on the same
     * Notification model; POST and PUT differ only in verb, so callers pick create or update by
     * method.
     */
    @GET("{product}/DeviceNotification/{uesrInfo}")
    Call<NotificationResponse> getNotification(@Header("Authorization") String token, @Path("product") String product, @Path("uesrInfo") JSONObject preferences);

    @GET("{product}/DeviceNotificationSetting/{uesrInfo}")
    Call<NotificationResponse> getNotificationSetting(@Header("Authorization") String token, @Path("product") String product, @Path("uesrInfo") JSONObject userInfo);

    @POST("{product}/DeviceNotification")
    Call<CommonResponse> postNotification(@Header("Authorization") String token, @Path("product") String product, @Body Notification notification);

    @PUT("{product}/DeviceNotification")
    Call<CommonResponse> updateNotification(@Header("Authorization") String token, @Path("product") String product, @Body Notification notification);

    @POST("{product}/DeviceNotificationSetting")
    Call<CommonResponse> postNotificationSetting(@Header("Authorization") String token, @Path("product") String product, @Body Notification notification);

    @PUT("{product}/DeviceNotificationSetting")
    Call<CommonResponse> updateNotificationSetting(@Header("Authorization") String token, @Path("product") String product, @Body Notification notification);

    /**
     * Zone configuration is read here and written with postZone, while getOpenZones reads a
     * separate DeviceOpenZone resource.
     */
    @GET("{product}/DeviceZoneSetting/{deviceId}")
    Call<ZonesResult> getZones(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceInfo);

    @GET("{product}/DeviceInfo/{deviceId}")
    Call<DeviceInfoResponse> getDeviceInfo(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceInfo);

    @GET("{product}/DeviceOpenZone/{deviceId}")
    Call<OpenZoneResponse> getOpenZones(@Header("Authorization") String token, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    @POST("{product}/DeviceZoneSetting")
    Call<CommonResponse> postZone(@Header("Authorization") String token, @Path("product") String product, @Body ZonesPost zonesPost);

    /**
     * POST, PUT and DELETE on DeviceSchedule all send a full ScheduleInfo; the verb selects
     * create, replace or delete.
     */
    @POST("{product}/DeviceSchedule")
    Call<CommonResponse> postScheduleInfo(@Header("Authorization") String token, @Path("product") String product, @Body ScheduleInfo scheduleInfo);

    @GET("{product}/DeviceSchedule/{uesrInfo}")
    Call<ScheduleInfoResponse> getScheduleInfo(@Header("Authorization") String token, @Path("product") String product, @Path("uesrInfo") JSONObject preferences);

    @HTTP(method = "DELETE", path = "{product}/DeviceSchedule", hasBody = true)
    Call<CommonResponse> deleteSchedule(@Header("Authorization") String token, @Path("product") String product, @Body ScheduleInfo scheduleInfo);

    @PUT("{product}/DeviceSchedule")
    Call<CommonResponse> putScheduleInfo(@Header("Authorization") String token, @Path("product") String product, @Body ScheduleInfo scheduleInfo);

    /**
     * Sends a prebuilt RequestBody, which bypasses the converter, so the caller supplies its JSON
     * text and media type; the extra Token and DeviceType headers are passed alongside
     * Authorization.
     */
    @POST("NexxCore/UserDeviceHistory")
    Call<DeviceListResponse> getDeviceHistory(@Header("Authorization") String auth, @Header("Token") String token, @Header("DeviceType") String productId, @Body RequestBody jsonBody);

    @GET("NexxCore/Product")
    Call<DeviceTypeResponse> getDeviceType(@Header("Authorization") String auth);

    /**
     * Two overloads post to the same endpoint; Java picks one by the static type of the argument,
     * DeviceLog or DeviceLog.AppLog.
     */
    @POST("NexxCore/TroubleShootingLog")
    Call<CommonResponse> sendLogs(@Header("Authorization") String auth, @Body DeviceLog dataLog);

    @POST("NexxCore/TroubleShootingLog")
    Call<CommonResponse> sendLogs(@Header("Authorization") String auth, @Body DeviceLog.AppLog dataLog);

    /**
     * The Java parameter named owner fills the {product} segment, as in the other timer methods.
     */
    @GET("{product}/DeviceTimer/{uesrInfo}")
    Call<TimerInfoResponse> getTimer(@Header("Authorization") String auth, @Path("product") String owner, @Path("uesrInfo") JSONObject timerInfo);

    @PUT("{product}/DeviceTimer")
    Call<TimerInfoResponse> updateTimer(@Header("Authorization") String auth, @Path("product") String owner, @Body TimerInfo timerInfo);

    /**
     * POST creates and PUT updates a timer; both return the TimerInfoResponse body.
     */
    @POST("{product}/DeviceTimer")
    Call<TimerInfoResponse> postTimer(@Header("Authorization") String auth, @Path("product") String owner, @Body TimerInfo timerInfo);

    @PUT("{product}/DeviceInfo")
    Call<CommonResponse> saveAutoUpdateSetting(@Header("Authorization") String token, @Path("product") String product, @Body DeviceInfo _request);

    /**
     * Sends a DeviceInfoList in one PUT and reuses the registration response type.
     */
    @PUT("{product}/DeviceWirelessSensorInfo")
    Call<PostDeviceResponse> updateDeviceBatteryStatus(@Header("Authorization") String auth, @Path("product") String product, @Body DeviceInfoList _request);

    @GET("{product}/DeviceSharing/{deviceId}")
    Call<SharingInfoResponse> getDeviceSharing(@Header("Authorization") String auth, @Path("product") String product, @Path("deviceId") JSONObject deviceId);

    /**
     * This and saveSharingInfo both POST to DeviceSharing; only the body type (RequestGet versus
     * SharingInfo) and the expected response type differ.
     */
    @POST("{product}/DeviceSharing")
    Call<SharingInfoByEmailResponse> getSharingInfoByEmail(@Header("Authorization") String authorization, @Path("product") String product, @Body RequestGet requestGet);

    @POST("{product}/DeviceSharing")
    Call<CommonResponse> saveSharingInfo(@Header("Authorization") String authorization, @Path("product") String product, @Body SharingInfo sharingInfo);

    @PUT("{product}/DeviceSharing")
    Call<CommonResponse> updateSharingInfo(@Header("Authorization") String authorization, @Path("product") String product, @Body SharingInfo sharingInfo);

    @HTTP(method = "DELETE", path = "{product}/DeviceSharing", hasBody = true)
    Call<CommonResponse> deleteSharingInfo(@Header("Authorization") String authorization, @Path("product") String product, @Body SharingInfo sharingInfo);

    /**
     * Subscriptions use a bare Subscription path with neither a product segment nor the NexxCore
     * prefix.
     */
    @GET("Subscription")
    Call<SubscriptionResponse> getSubscriptions(@Header("Authorization") String authorization);

    @PUT("{product}/DeviceIntegration")
    Call<CommonResponse> updateIntegration(@Header("Authorization") String authorization, @Path("product") String product, @Body IntegrationSummery integrationSummery);

    @POST("{product}/DeviceIntegration")
    Call<CommonResponse> saveIntegration(@Header("Authorization") String authorization, @Path("product") String product, @Body IntegrationSummery integrationSummery);

    @GET("{product}/DeviceIntegration/{uesrInfo}")
    Call<IntegrationResponse> getIntegration(@Header("Authorization") String authorization, @Path("product") String product, @Path("uesrInfo") JSONObject user);

    /**
     * Deletes a subscription by sending the Subscription as the DELETE body.
     */
    @HTTP(method = "DELETE", path = "Subscription", hasBody = true)
    Call<CommonResponse> deleteSubscription(@Header("Authorization") String authorization, @Body Subscription subscription);

    /**
     * Alarm model types come from the NexxAlarm prefix rather than a caller-supplied product.
     */
    @GET("NexxAlarm/AlarmModels")
    Call<AlarmModelResponse> getAlarmModelType(@Header("Authorization") String authorization);

}
