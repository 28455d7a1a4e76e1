/*
 * Builds device-control requests, sends them through DeviceApiClient and passes each reply back to
 * an optional caller callback. changeDeviceStatus and armStayActivation fill a
 * DeviceActivationRequest from the device, app preferences, the current time and the network
 * state. Both then hand the request to activateDevice. Automatic (AUTO) triggers also attach
 * geofence timing, network history and movement data, and log the payload. Status reads, reminder
 * updates and favorite toggles use the same wrap-and-forward callback pattern, on one shared
 * instance exposed by getInstance.
 */
package com.dranetix.nexxhome.fragments;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.DeviceActivationRequest;
import com.dranetix.nexxhome.models.DeviceLeftStateNotification;
import com.dranetix.nexxhome.models.FavoriteDevice;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.NetworkHistory;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDeviceDetailFragment extends BaseFragment {


    /***                                   Static Methods   ***/
    static BaseDeviceDetailFragment sharedInstance = new BaseDeviceDetailFragment();

    public static BaseDeviceDetailFragment getInstance(){
        return sharedInstance;
    }

    public static void updateDeviceStatustatus(HomeDevice homeDevice, double cMean, String normalisedLatitude, String normalisedLongitude, String userActivity, String triggeredFrom, String newState, List<Double> distances, ApiResponse apiResponse) {


    }

    /**
     * Passes the notification and action unchanged to DeviceApiClient.updateReminder. The wrapper
     * relays success or failure only when the caller gave a callback, so passing null makes the
     * call fire-and-forget.
     */
    public static void changeReminderStatus(DeviceLeftStateNotification notification, String action, ApiResponse apiResponse) {
        DeviceApiClient.updateReminder(notification, action, new ApiResponse() {
            @Override
            public void onSuccess(Object o) {
                if (apiResponse != null) {
                    apiResponse.onSuccess(o);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (apiResponse != null) {
                    apiResponse.onFailed(throwable);
                }
            }
        });
    }

    /***                                   Public Methods   ***/

    public void getDeviceStatus(String deviceId, String token, ApiResponse apiResponse) {
        // The id is sent as a JSON body under the key DeviceId.
        JSONObject deviceIdJson = new JSONObject();

        try {
            deviceIdJson.put("DeviceId", deviceId);
        } catch (JSONException ex) {
            // A failed put is only logged; the request below still goes out, then without a
            // DeviceId.
            LogUtil.displayException("getDeviceStatus", ex);
        }

        // The reply is relayed unchanged; with a null apiResponse it is dropped.
        DeviceApiClient.getDeviceStatus(deviceIdJson, token, new ApiResponse() {
            @Override
            public void onSuccess(Object o) {
                if (apiResponse != null)
                    apiResponse.onSuccess(o);

            }

            @Override
            public void onFailed(Throwable throwable) {
                if (apiResponse != null)
                    apiResponse.onFailed(throwable);

            }
        });
    }


    /**
     * Does nothing, and never calls apiResponse, when homeDevice is null. newState becomes the
     * activation value and triggeredFrom the activation type. Only for an AUTO trigger are cMean,
     * activityType, distances and the stored enter/exit times attached; otherwise they are
     * ignored.
     */
    public void changeDeviceStatus(HomeDevice homeDevice, double cMean,
                                   String normalisedLatitude, String normalisedLongitude, String activityType,
                                   String triggeredFrom, String newState, List<Double> distances, ApiResponse apiResponse) {
        if (homeDevice != null) {

            DeviceActivationRequest deviceActivationRequest = new DeviceActivationRequest();
            deviceActivationRequest.setDeviceid(homeDevice.getDeviceId());
            deviceActivationRequest.setActivation(newState);
            deviceActivationRequest.setActivationType(triggeredFrom);
            deviceActivationRequest.setProductCode(homeDevice.getProductCode());
            // The phone UUID and app version come from preferences under the keys deviceId and
            // prefAppVersion, not from homeDevice.
            deviceActivationRequest.setMobileDeviceUUID(AppPreference.getStringPreferences("deviceId"));
            deviceActivationRequest.setAppVersion(AppPreference.getStringPreferences("prefAppVersion"));
            deviceActivationRequest.setLatitude(normalisedLatitude);
            deviceActivationRequest.setLongitude(normalisedLongitude);
            // Both a UTC timestamp and a local log-format time are sent, while the offset field is
            // left as an empty string.
            deviceActivationRequest.setSentDateTime(CommonUtils.getCurrentLocalDateToUtc());
            deviceActivationRequest.setSentLocalDateTime(CommonUtils.getLogTIme());
            deviceActivationRequest.setSentDateTimeOffSet("");
            deviceActivationRequest.setDeviceNickName(homeDevice.getDeviceNickName());

            // If anything here throws, setAdditionalData at the end of this block is skipped, so
            // the request is still sent, just without additional data.
            try {
                DeviceActivationRequest.AdditionalData additionalData = new DeviceActivationRequest.AdditionalData();
                additionalData.setDeviceType("Android");
                additionalData.setNetwork(CommonUtils.networkType(NexxHomeApplication.get_instance().getApplicationContext()));
                // The SSID is looked up only on WiFi; on any other network type it stays unset.
                if (additionalData.getNetwork().equalsIgnoreCase("WiFi")) {
                    additionalData.setSsid(CommonUtils.getCurrentSsid(NexxHomeApplication.get_instance().getApplicationContext()));
                }
                additionalData.setAlarmCode("1234");

                // The match ignores case, so auto, Auto and AUTO all count as automatic triggers.
                if("AUTO".equalsIgnoreCase(triggeredFrom)) {
                    DeviceActivationRequest.DateTime dateTime = new DeviceActivationRequest.DateTime();
                    // Enter and exit times are stored per device under prefixed keys; for example,
                    // device id 42 reads Enter_42 and Exit_42.
                    dateTime.setEnterDatetime(AppPreference.getStringPreferences("Enter_" + homeDevice.getDeviceId()));
                    dateTime.setExitDatetime(AppPreference.getStringPreferences("Exit_" + homeDevice.getDeviceId()));
                    additionalData.setDateTime(dateTime);

                    // History is attached only when it exists and has entries; an empty list
                    // leaves the field unset rather than setting it to an empty list.
                    if (CommonUtils.getNetworkHistory() != null) {
                        List<NetworkHistory> networkHistoryList = CommonUtils.getNetworkHistory();
                        if (networkHistoryList.size() > 0) {
                            additionalData.setNetworkHistories(networkHistoryList);
                        }
                    }
                    additionalData.setActivityType(activityType);
                    additionalData.setAutoOpenDelta(cMean);
                    String lat = "";
                    String lon = "";
                    // Without drive data the device coordinates are sent as empty strings, not
                    // null.
                    if (homeDevice.getDeviceJustDrive() != null) {
                        lat = homeDevice.getDeviceJustDrive().getLatitude();
                        lon = homeDevice.getDeviceJustDrive().getLongitude();
                    }
                    additionalData.setDeviceLatitude(lat);
                    additionalData.setDeviceLongitude(lon);
                    // A null list leaves the field unset, and a failure while setting it is
                    // printed without stopping the rest of the request.
                    if (distances != null) {
                        try {
                            additionalData.setListDeltaDistances(distances);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                deviceActivationRequest.setAdditionalData(additionalData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Sent once extras are built, whether or not building them succeeded.
            activateDevice(deviceActivationRequest, homeDevice.getDeviceType(), apiResponse);
            try {
                // The whole payload is serialized with Gson only for AUTO triggers. Any logging
                // error is swallowed, so it cannot affect the activation already handed to
                // activateDevice.
                if("AUTO".equalsIgnoreCase(triggeredFrom)) {
                    TraceUtil.saveNormalLog("TrackGeofence", "TrackGeofence", "", "", "Activate Payload: " + new Gson().toJson(deviceActivationRequest));
                }
            }catch (Exception ex) {

            }
        }
    }

    /**
     * Builds the same base request and network extras as changeDeviceStatus. It never attaches
     * date times, network history, activity or distance data, whatever triggeredFrom is.
     */
    public void armStayActivation(HomeDevice homeDevice, String normalisedLatitude, String normalisedLongitude, String activityType, String triggeredFrom, String newState, ApiResponse apiResponse) {

        DeviceActivationRequest deviceActivationRequest = new DeviceActivationRequest();
        deviceActivationRequest.setDeviceid(homeDevice.getDeviceId());
        deviceActivationRequest.setActivation(newState);
        deviceActivationRequest.setActivationType(triggeredFrom);
        deviceActivationRequest.setProductCode(homeDevice.getProductCode());
        deviceActivationRequest.setMobileDeviceUUID(AppPreference.getStringPreferences("deviceId"));
        deviceActivationRequest.setAppVersion(AppPreference.getStringPreferences("prefAppVersion"));
        deviceActivationRequest.setLatitude(normalisedLatitude);
        deviceActivationRequest.setLongitude(normalisedLongitude);
        deviceActivationRequest.setSentDateTime(CommonUtils.getCurrentLocalDateToUtc());
        deviceActivationRequest.setSentLocalDateTime(CommonUtils.getLogTIme());
        deviceActivationRequest.setSentDateTimeOffSet("");
        deviceActivationRequest.setDeviceNickName(homeDevice.getDeviceNickName());

        // If building extras throws, the request goes out without additional data.
        try {
            DeviceActivationRequest.AdditionalData additionalData = new DeviceActivationRequest.AdditionalData();
            additionalData.setDeviceType("Android");
            additionalData.setNetwork(CommonUtils.networkType(NexxHomeApplication.get_instance().getApplicationContext()));
            if(additionalData.getNetwork().equalsIgnoreCase("WiFi")){
                additionalData.setSsid(CommonUtils.getCurrentSsid(NexxHomeApplication.get_instance().getApplicationContext()));
            }
            additionalData.setAlarmCode("1234");
            deviceActivationRequest.setAdditionalData(additionalData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        activateDevice(deviceActivationRequest, homeDevice.getDeviceType(), apiResponse);
    }

    /**
     * Sending step shared by both activation builders. deviceType travels alongside the request to
     * DeviceApiClient, and the result is relayed only to a non-null apiResponse.
     */
    void activateDevice(DeviceActivationRequest deviceActivationRequest, String deviceType, ApiResponse apiResponse) {
        DeviceApiClient.activateDevice(deviceActivationRequest, deviceType, new ApiResponse() {
            @Override
            public void onSuccess(Object o) {
                if (apiResponse != null)
                    apiResponse.onSuccess(o);
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (apiResponse != null)
                    apiResponse.onFailed(throwable);
            }
        });
    }


    /**
     * Requests the opposite of the current favorite flag: a device with isFavorite true is sent
     * false, and false is sent true. homeDevice itself is not changed here. A null homeDevice
     * means no request and no callback.
     */
    public void setFavoriteDevice(HomeDevice homeDevice, ApiResponse apiResponse) {
        if (homeDevice != null) {

            FavoriteDevice favoriteDevice = new FavoriteDevice();
            favoriteDevice.setDeviceId(homeDevice.getDeviceId());
            favoriteDevice.setDeviceType(homeDevice.getDeviceType());
            favoriteDevice.setFavorite(!homeDevice.isFavorite());
            favoriteDevice.setProductCode(homeDevice.getProductCode());
            DeviceApiClient.saveFavoriteDevice(favoriteDevice, new ApiResponse() {
                @Override
                public void onSuccess(Object o) {
                    if (apiResponse != null) {
                        apiResponse.onSuccess(o);
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    if (apiResponse != null)
                        apiResponse.onFailed(throwable);
                }
            });
        }
    }
}
