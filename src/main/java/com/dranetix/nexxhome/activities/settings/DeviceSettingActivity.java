/*
 * Shows the settings screen for one home device passed in the intent as "selectedDevice", picking
 * an owner or shared-user layout by comparing the stored user's name with the device owner's
 * email. On create it builds the menu rows from a typed-array resource, then fetches the device's
 * settings from the server, fills the owner's toggles and device number, and attaches the list
 * adapter. Tapping a row maps its "activity" key through the DeviceSetting enum to an optional
 * permission check and a sub-screen. Owner edits (toggles, beep, device number, and the name when
 * the screen stops) go through save(), which checks that the name is unique before updateSetting
 * posts a freshly built summary. Deleting the device or applying an offer code also call the
 * server and, on success, schedule a return to MainActivity.
 */
package com.dranetix.nexxhome.activities.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.share.DeviceSharingActivity;
import com.dranetix.nexxhome.activities.useraccounts.SubscriptionsActivity;
import com.dranetix.nexxhome.activities.useraccounts.TroubleshootingActivity;
import com.dranetix.nexxhome.adapters.SettingAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.apis.SubscriptionClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeleteDeviceRequest;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.OfferCode;
import com.dranetix.nexxhome.models.OfferResponse;
import com.dranetix.nexxhome.models.SettingSummery;
import com.dranetix.nexxhome.models.SettingSummeryResponse;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as the click listener for the back, help, send-logs and delete buttons and for the
 * device-number field; onClick dispatches on the view id.
 */
public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {

  public static final String PARAM_DEVICE_SETTING_NAME = "deviceName";
  public static final String PARAM_DEVICE_SETTING_ID = "deviceId";
  ListView settingsListView;
  private String deviceName = "";
  private String deviceId = "";
  /**
   * Seeded in onCreate with the intent device's id, names and auto-open flag, so permission checks
   * and updateSetting have a device id before the fetch returns. getDeviceSetting replaces it with
   * the server result or with an empty summary, never with null.
   */
  private SettingSummery settingSummery = new SettingSummery();
  /**
   * One map per menu row, built by loadSettings; the keys read in this class are "activity",
   * "SubTitle", "icon_name" and "icon". List positions match ListView row positions, and the click
   * listener relies on that.
   */
  private ArrayList<HashMap<String, Object>> listSettings = new ArrayList<>();
  /**
   * Set only by setupSharedUserUI. refreshSettingList checks it so that shared users, whose second
   * row was already removed during setup, do not go through the alarm-type removal there.
   */
  private boolean sharedUser = false;
  private HomeDevice homeDevice;
  private RelativeLayout containerDeviceSetting;
  private ErrorPopupHelper errorPopupHelper;
  private EditText edtDeviceName;
  private TextView tvDeviceNumber;
  private TextView tvFirmwareVersion;
  private String[] listDeviceNumberItems;
  private ToggleButton toggleEnable, togglePrimary, toggleAutoUpdate;
  /**
   * Turns true on any edit of the name field; onStop saves once and clears it. onCreate resets it
   * after filling the field, because setText also fires the text watcher.
   */
  private boolean isDataChanged = false;
  AdapterView.OnItemClickListener settingItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The beep footer added in onCreate is reported at position listSettings.size(), so this
      // guard ignores clicks on it along with any other position past the rows.
      if (position >= listSettings.size())
        return;
      HashMap<String, Object> hashMap = listSettings.get(position);
      String activity = (String) hashMap.get("activity");
      if (activity == null)
        return;
      Intent activityIntent = null;

      // Cases that start their own screen return; cases that break continue to the shared code
      // after the switch, which adds "selectedDevice" and starts the intent.
      switch (DeviceSetting.fromId(activity)) {

        case NOTIFICATION: {
          if (settingSummery != null) {
            activityIntent = new Intent(DeviceSettingActivity.this, NotificationSettingActivity.class);
            String type = "";
            // Alarm devices pass the row subtitle through unchanged. For any other type, for
            // example "NexxGarage", splitting on "Nexx" gives "" and "Garage", so type becomes
            // "Nexx Garage" and replaces "Nexx Alarm" in the subtitle.
            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
              type = (String) hashMap.get("SubTitle");
            } else {
              type = homeDevice.getDeviceType().split("Nexx")[1];
              type = "Nexx " + type;
              String newStr = (((String) hashMap.get("SubTitle")).replace("Nexx Alarm", type));
              type = newStr;

            }
            activityIntent.putExtra("subTitle", type);
            activityIntent.putExtra("deviceName", deviceName);
            activityIntent.putExtra("selectedDevice", homeDevice);
            startActivity(activityIntent);
          }
        }
        return;

        case JUST_DRIVE: {
          // Owners always pass this check; non-owners reach the auto-open screen only when the
          // loaded summary allows it. The Wi-Fi, info, share and integration rows use the same
          // owner-or-flag pattern.
          if (!NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())
              && !settingSummery.isAutoOpenAllowed()) {
            DialogUtil.showOkButtonDialog(DeviceSettingActivity.this, getString(R.string.ok), "", getString(R.string.no_permission));
            return;
          }
          activityIntent = new Intent(DeviceSettingActivity.this, AutoOpenSettingActivity.class);
          activityIntent.putExtra("deviceName", deviceName);
          activityIntent.putExtra("selectedDevice", homeDevice);
          activityIntent.putExtra("deviceId", deviceId);
        }
        break;
        case ZONE: {
          try {
            // Only alarm devices need isProUser to pass for the owner's user id; when it fails,
            // goToSubscription is called and the zone screen does not open.
            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
              if (!isProUser(homeDevice.getOwnerUserId())) {
                goToSubscription(homeDevice);
                return;
              }
            }
            activityIntent = new Intent(DeviceSettingActivity.this, ZonesActivity.class);
            activityIntent.putExtra("selectedDevice", homeDevice);
            activityIntent.putExtra("deviceName", deviceName);
            startActivity(activityIntent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return;
        case ADDRESS: {
          activityIntent = new Intent(DeviceSettingActivity.this, AlarmAddressSettingActivity.class);
          activityIntent.putExtra("selectedDevice", homeDevice);
          activityIntent.putExtra("deviceName", deviceName);
        }
        break;
        // The options, CO temperature, subscription, master code and installer code screens get
        // only the "selectedDevice" extra added after the switch.
        case CO_TEMP: {
          activityIntent = new Intent(DeviceSettingActivity.this, COTemperatureSettingActivity.class);
        }
        break;

        case WIFI: {
          if (!NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())
              && !settingSummery.isWifiAllowed()) {
            DialogUtil.showOkButtonDialog(DeviceSettingActivity.this, getString(R.string.ok), "", getString(R.string.no_permission));
            return;
          }
          activityIntent = new Intent(DeviceSettingActivity.this, WiFiSettingActivity.class);
          activityIntent.putExtra("selectedDevice", homeDevice);
          activityIntent.putExtra("deviceName", deviceName);
        }
        break;

        case OPTION: {
          activityIntent = new Intent(DeviceSettingActivity.this, DeviceOptionActivity.class);
        }
        break;

        case INFO: {
          if (!NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())
              && !settingSummery.isDeviceInfoAllowed()) {
            DialogUtil.showOkButtonDialog(DeviceSettingActivity.this, getString(R.string.ok), "", getString(R.string.no_permission));
            return;
          }
          activityIntent = new Intent(DeviceSettingActivity.this, DeviceInfoActivity.class);
          activityIntent.putExtra("selectedDevice", homeDevice);
          activityIntent.putExtra("deviceName", deviceName);
        }
        break;

        case SHARE: {
          // Any exception while checking or starting the share screen is printed and swallowed, so
          // the tap then does nothing.
          try {
            if (!NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
              if (settingSummery != null && !settingSummery.isDeviceSharingAllowed()) {
                DialogUtil.showOkButtonDialog(DeviceSettingActivity.this, getString(R.string.ok), "", getString(R.string.no_permission));
                return;
              }
            }
            activityIntent = new Intent(DeviceSettingActivity.this, DeviceSharingActivity.class);
            activityIntent.putExtra("selectedDevice", homeDevice);
            activityIntent.putExtra("deviceName", deviceName);
            startActivity(activityIntent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return;

        case WORK_WITH: {
          try {
            // The integration permission check runs only when a logged-in user exists; with none,
            // the screen opens without it.
            if (NexxHomeApplication.getLoggedInUser() != null) {
              if (!NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())
                  && !settingSummery.isIntegrationAllowed()) {
                DialogUtil.showOkButtonDialog(DeviceSettingActivity.this, getString(R.string.ok), "", getString(R.string.no_permission));
                return;
              }
            }
            activityIntent = new Intent(DeviceSettingActivity.this, IntegrationSettingActivity.class);
            activityIntent.putExtra("selectedDevice", homeDevice);
            activityIntent.putExtra("deviceName", deviceName);
            startActivity(activityIntent);
          } catch (Exception e) {
            e.printStackTrace();
            // A failure here is written to the local LogTable with the current time, the stored
            // "deviceId" preference and the exception message as remarks.
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceSetting");
            logTable.setActivityName("DeleteDevice");
            logTable.setActivityType("Exception");
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setRemarks(e.getLocalizedMessage());
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.save();
          }
        }
        return;
        case SUBSCRIPTION: {
          activityIntent = new Intent(DeviceSettingActivity.this, SubscriptionsActivity.class);
        }
        break;

        case MASTER: {
          activityIntent = new Intent(DeviceSettingActivity.this, MasterCodeActivity.class);
        }
        break;

        case INSTALLER: {
          activityIntent = new Intent(DeviceSettingActivity.this, InstallerCodeActivity.class);
        }
        break;
        // Shows the offer-code dialog instead of opening a screen.
        case OFFER_CODE: {
          showOfferCode();
          return;
        }
        // NONE, which fromId returns for an unknown key, lands here and does nothing.
        default:
          return;
      }
      activityIntent.putExtra("selectedDevice", homeDevice);
      startActivity(activityIntent);

    }
  };
  /**
   * Created in onCreate only for owners of NXG-200 or NXG-300 devices that have connection info;
   * otherwise it stays null, so getDeviceSetting checks for null and updateSetting reads it inside
   * a try.
   */
  ToggleButton beepToggle;

  /**
   * Asks the server to delete the device when online; offline it only shows the network snackbar.
   * A progress dialog and a timer snackbar run until one of the callbacks dismisses them. On
   * status 0 it also disconnects a BLE-connected device, drops it from the shared BLE list,
   * removes its geofence and schedules a return to MainActivity.
   */
  private void deleteDevice() {
    if (NetworkUtil.isOnline(this)) {
      showProgress(getString(R.string.please_wait));
      // The start time is taken once, so each log entry for this request pairs it with the time
      // the response arrived.
      final String s = CommonUtils.getLogTIme();
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("DeviceId", homeDevice.getDeviceId());
      } catch (Exception e) {
        e.printStackTrace();
      }
      DeleteDeviceRequest request = new DeleteDeviceRequest();
      request.setDeviceId(homeDevice.getDeviceId());
      DialogUtil.startTimer(this, containerDeviceSetting);
      DeviceApiClient.deleteDevice(request, homeDevice.getDeviceType(), new ApiResponse<Response<CommonResponse>>() {
        @Override
        public void onFailed(Throwable t) {
          try {
            dismiss();
            DialogUtil.dismissTimer();
            DialogUtil.dismissSnackbar();

            // An IOException, such as a timeout or lost connection, gets the network message; any
            // other throwable gets the generic one.
            if (t instanceof IOException) {
              TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "time out failed ", t.getLocalizedMessage());
              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
            } else {
              TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "server error", t.getLocalizedMessage());
              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onSuccess(Response<CommonResponse> commonResponse) {
          dismiss();
          DialogUtil.dismissTimer();
          DialogUtil.dismissSnackbar();
          TraceUtil.saveNormalLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Delete response ");
          // Only HTTP 200 reads the body; any other code, including other 2xx codes, takes the
          // generic error branch with the HTTP message logged.
          if (commonResponse.code() == 200) {
            DialogUtil.dismissSnackbar();
            CommonResponse res = commonResponse.body();
            if (res != null) {
              // Only status 0 (success) and 1 (failure) are handled; any other status just leaves
              // the dialogs dismissed with nothing shown.
              switch (res.getStatus()) {
                case 0: {
                  DialogUtil.showSuccessSnackBar(DeviceSettingActivity.this, containerDeviceSetting, res.getMessage());
                  // BLE cleanup runs only when connection info is present; other devices go
                  // straight to the return timer.
                  if (homeDevice.getConnectionInfo() != null && !homeDevice.getConnectionInfo().isEmpty()) {
                    BLEManager bleManager = BLEManager.getInstance();
                    bleManager.intializeBLEManager(DeviceSettingActivity.this, "nxg");
                    bleManager.disConnectDevice(homeDevice.getConnectionInfo());
                    NexxHomeApplication.bleDeviceList.remove(homeDevice.getConnectionInfo());
                    // A geofence removal failure is logged but does not stop the return to
                    // MainActivity.
                    try {
                      BKLocationManager bkLocationManager = new BKLocationManager(DeviceSettingActivity.this);
                      bkLocationManager.removeGeoFenceById(homeDevice.getDeviceId());
                    } catch (Exception e) {
                      TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Removing from geofence", e.getLocalizedMessage());
                    }

                  }
                  DialogUtil.startActivityTimer(DeviceSettingActivity.this, MainActivity.class);
                }
                break;
                case 1: {
                  // The server's message, when not empty, replaces the generic text shown to the
                  // user; the status code goes into the log only.
                  final String err = "Error code: " + res.getStatusCode() + ", Error message: " + res.getMessage();

                  String message = getString(R.string.something_went_wrong);
                  if (!TextUtils.isEmpty(res.getMessage())) {
                    message = res.getMessage();
                  }
                  TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), message, err);
                  DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, message);
                }
                break;
              }

            } else {
              String error = getString(R.string.something_went_wrong);
              TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Updating failed ", commonResponse.message());

              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
            }
          } else {
            String error = getString(R.string.something_went_wrong);
            String message = getString(R.string.something_went_wrong);
            if (!TextUtils.isEmpty(commonResponse.message())) {
              message = commonResponse.message();
            }
            TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Updating failed ", message);

            DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
          }
        }
      });

    } else {
      DialogUtil.showErrorSnackBar(this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
    }
  }

  /**
   * Loads the device's settings from the server and, for the owner, copies them into the number,
   * toggle and firmware views. Both callbacks end in refreshSettingList, so the menu adapter is
   * attached whether the fetch succeeds or fails; offline, only the network snackbar is shown.
   */
  private void getDeviceSetting() {
    if (NetworkUtil.isOnline(this)) {
      showProgress(getString(R.string.please_wait));
      final String TS = CommonUtils.getLogTIme();
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("DeviceId", deviceId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      DialogUtil.startTimer(this, containerDeviceSetting);

      DeviceApiClient.getGarageSettings(jsonObject, homeDevice.getDeviceType(), new ApiResponse<Response<SettingSummeryResponse>>() {

        @Override
        public void onFailed(Throwable t) {
          try {
            dismiss();
            DialogUtil.dismissTimer();
            DialogUtil.dismissSnackbar();

            if (t instanceof IOException) {
              TraceUtil.saveExceptionLog("DeviceSetting", "Setting", TS, CommonUtils.getLogTIme(), "time out ", t.getLocalizedMessage());
              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
            } else {
              TraceUtil.saveExceptionLog("DeviceSetting", "Setting", TS, CommonUtils.getLogTIme(), "server error ", t.getLocalizedMessage());
              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Runs after the error is shown, so the menu still appears with the rows from setup.
          refreshSettingList();
        }

        @Override
        public void onSuccess(Response<SettingSummeryResponse> settingResponse) {
          dismiss();
          DialogUtil.dismissTimer();
          TraceUtil.saveNormalLog("DeviceSetting", "Setting", TS, CommonUtils.getLogTIme(), "Setting success " + deviceName);
          if (settingResponse.code() == 200) {
            DialogUtil.dismissSnackbar();
            SettingSummeryResponse response = settingResponse.body();
            if (response != null) {
              switch (response.getStatus()) {
                case 0: {
                  // A null result becomes an empty summary so later reads never hit null; the
                  // intent device's id, nickname and auto-open flag then override whatever the
                  // server sent.
                  settingSummery = response.getResult();
                  if (settingSummery == null) {
                    settingSummery = new SettingSummery();
                  }
                  settingSummery.setDeviceId(homeDevice.getDeviceId());
                  settingSummery.setDeviceName(homeDevice.getDeviceNickName());
                  settingSummery.setDeviceNickName(homeDevice.getDeviceNickName());
                  settingSummery.setAutoOpenAllowed(homeDevice.isAutoOpenAllowed());
                  if (settingSummery != null) {
                    try {
                      // Shared users' layout has no toggles, so only owners get the views filled.
                      // These setChecked calls do not trigger save, because the toggle listeners
                      // act only while the button is pressed.
                      if (NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
                        // A voice command of -1 shows as an empty field, and updateSetting then
                        // leaves it unset; for example 3 shows as "3".
                        tvDeviceNumber.setText(settingSummery.getVoiceCommand() == -1 ? "" : settingSummery.getVoiceCommand() + "");
                        toggleEnable.setChecked(settingSummery.isIsEnabled());
                        togglePrimary.setChecked(settingSummery.isIsPrimaryDevice());
                        toggleAutoUpdate.setChecked(settingSummery.isIsAutoUpdate());
                        tvFirmwareVersion.setText(settingSummery.getFirmwareVer());
                        if (beepToggle != null) {
                          beepToggle.setChecked(settingSummery.isEnableBeepSound());
                        }
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  } else {
                    DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
                  }
                }
                break;
                case 1: {
                  String error = getString(R.string.something_went_wrong);
                  final String err = "Error code: " + response.getStatusCode() + ", Error message: " + response.getMessage();
                  // The server's message, when present, is shown instead of the generic error, and
                  // the status code goes into the log.
                  if (!TextUtils.isEmpty(response.getMessage())) {
                    error = response.getMessage();
                  }
                  TraceUtil.saveExceptionLog("DeviceSetting", "Setting", TS, CommonUtils.getLogTIme(), "Setting failed " + error, err);
                  DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
                }
                break;
              }

            } else {
              String error = getString(R.string.something_went_wrong);
              final String err = "Error code: " + settingResponse.code() + ", Error message: " + settingResponse.message();
              // the body is null here, so fall back to the HTTP message
              if (!TextUtils.isEmpty(settingResponse.message())) {
                error = settingResponse.message();
              }
              TraceUtil.saveExceptionLog("DeviceSetting", "Setting", TS, CommonUtils.getLogTIme(), "Setting failed " + error, err);
              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
            }
          } else {
            // A non-200 code always shows the generic text to the user; the HTTP message, if any,
            // goes only into the log.
            String error = getString(R.string.something_went_wrong);
            String message = getString(R.string.something_went_wrong);
            if (!TextUtils.isEmpty(settingResponse.message())) {
              message = settingResponse.message();
            }
            TraceUtil.saveExceptionLog("DeviceSetting", "Setting", TS, CommonUtils.getLogTIme(), "Setting failed " + error, message);
            DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
          }
          refreshSettingList();
        }
      });

    } else {
      DialogUtil.showErrorSnackBar(this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
    }
  }

  /**
   * Rebuilds listSettings from a typed array whose entries are ids of further resources, each
   * turned into a string map by CommonUtils.getHashMapResource. A null map throws
   * NullPointerException at requireNonNull. The "icon_name" string is resolved to a drawable and
   * stored under "icon" for the adapter.
   */
  private void loadSettings(TypedArray array) {
    listSettings.clear();
    final int size = array.length();
    for (int i = 0; i < size; i++) {
      int resid = array.getResourceId(i, -1);
      Map<String, String> map = CommonUtils.getHashMapResource(this, resid);
      Objects.requireNonNull(map);
      HashMap<String, Object> hashMap = new HashMap<>(map);
      hashMap.put("icon", CommonUtils.getDrawableByResourceId(this, (String) hashMap.get("icon_name")));
      listSettings.add(hashMap);
    }

  }

  /**
   * Owner-only save used by the toggles, the beep toggle, the device-number picker and onStop. A
   * non-owner or an empty trimmed name returns silently. The trimmed name is compared
   * case-insensitively with the nickname of every other device in
   * NexxHomeApplication.listFilterForHistory; the first clash shows an error popup and stops,
   * otherwise updateSetting runs.
   */
  private void save() {
    CommonUtils.hideKeyboard(DeviceSettingActivity.this, edtDeviceName);
    if (NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
      if (!TextUtils.isEmpty(edtDeviceName.getText().toString().trim())) {
        boolean isValid = true;
        for (HomeDevice device : NexxHomeApplication.listFilterForHistory) {
          String etDevicename = edtDeviceName.getText().toString().trim();
          String deviceNickName = device.getDeviceNickName();

          // The current device is skipped by id, so keeping its own name is not a clash. For
          // example, renaming to "garage" fails when another device is named "Garage ", since both
          // sides are trimmed before comparing.
          if (!device.getDeviceId().equalsIgnoreCase(homeDevice.getDeviceId())) {
            if (etDevicename.equalsIgnoreCase(deviceNickName.trim())) {
              isValid = false;
              errorPopupHelper.setError(edtDeviceName, "A " + homeDevice.getDeviceType() + " with name " + device.getDeviceNickName() + " already exists, please provide different name.");
              break;
            }
          }
        }
        if (isValid) {
          updateSetting();
        }
      }
    }


  }

  /**
   * Inflates the owner layout and binds its views; it must run before anything reads
   * edtDeviceName, the toggles or tvDeviceNumber. The save button and the click-to-update label
   * are hidden, so changes are saved as they happen rather than on a button.
   */
  private void setupOwnerUI() {
    setContentView(R.layout.activity_device_setting);
    edtDeviceName = (EditText) findViewById(R.id.tvDeviceName);
    tvDeviceNumber = (TextView) findViewById(R.id.tvDeviceNumber);
    tvDeviceNumber.setOnClickListener(this);
    toggleEnable = (ToggleButton) findViewById(R.id.toggleEnable);
    togglePrimary = (ToggleButton) findViewById(R.id.togglePrimary);
    toggleAutoUpdate = (ToggleButton) findViewById(R.id.toggleAutoUpdate);
    tvFirmwareVersion = (TextView) findViewById(R.id.tvFirmwareVersion);
    findViewById(R.id.lblClickToUpdate).setVisibility(View.GONE);
    findViewById(R.id.ivDeviceSettingBack).setOnClickListener(this);
    findViewById(R.id.btnSendLogs).setOnClickListener(this);
    findViewById(R.id.btnDeleteDevice).setOnClickListener(this);
    findViewById(R.id.tvDeviceSettingSave).setVisibility(View.GONE);
    findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(this);
    // isPressed is true only during a user touch, so programmatic setChecked while loading does
    // not send a save.
    togglePrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
          save();
        }
      }
    });
    edtDeviceName.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any change marks the name as edited; the save itself waits for onStop instead of running
        // on each keystroke.
        isDataChanged = true;
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    toggleEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
          save();
        }
      }
    });
    // Alarm devices use settings_alarm, BLE devices with product code NXG-200 use settings_ble,
    // and every other device keeps the default settings array.
    TypedArray array;
    array = getResources().obtainTypedArray(R.array.settings);
    if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
      array = getResources().obtainTypedArray(R.array.settings_alarm);
    } else if (CommonUtils.getConfigurationType(homeDevice.getProductCode()) == CommonUtils.ConfigurationType.BLE)
      if (homeDevice.getProductCode().equals("NXG-200")) {
        array = getResources().obtainTypedArray(R.array.settings_ble);
      }
    loadSettings(array);
    // The typed array is recycled only after loadSettings has read every id from it.
    array.recycle();
    // For alarm devices whose summary names an alarm type not containing "HON", the second row is
    // removed; an empty or null alarm type keeps all rows.
    if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
      if (!TextUtils.isEmpty(settingSummery.getAlarmType())) {
        if (!settingSummery.getAlarmType().contains("HON")) {
          listSettings.remove(1);
        }
      }
    }
  }

  /**
   * Shared-user layout: only back, help and send-logs are wired, with no toggles or delete button.
   * Alarm devices drop the second row of the share menu here, which is why sharedUser is set.
   */
  private void setupSharedUserUI() {
    setContentView(R.layout.activity_device_setting_share_user);
    sharedUser = true;
    TypedArray array = getResources().obtainTypedArray(R.array.settings_share);
    loadSettings(array);
    if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
      listSettings.remove(1);
    }
    array.recycle();
    findViewById(R.id.ivDeviceSettingBack).setOnClickListener(this);
    edtDeviceName = (EditText) findViewById(R.id.tvDeviceName);
    findViewById(R.id.tvDeviceSettingSave).setVisibility(View.GONE);
    findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(this);
    findViewById(R.id.btnSendLogs).setOnClickListener(this);

  }

  /**
   * Shows a dialog for entering an offer code. Apply closes it, rejects an empty code with an
   * alert, and otherwise sends the code through SubscriptionClient. Status 0 shows a success
   * message and schedules a return to MainActivity; status 1 shows the server's message.
   */
  private void showOfferCode() {
    final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_offer_code, null);
    dialog.setContentView(view);
    EditText edtCode = (EditText) view.findViewById(R.id.edtOfferCode);
    view.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Only a truly empty string is rejected; input made only of spaces is sent as typed.
        if (TextUtils.isEmpty(edtCode.getText().toString())) {
          DialogUtil.showOkButtonDialog(DeviceSettingActivity.this, "Ok", "Alert!", "Please enter offer code");
          return;
        }
        showProgress("");
        final String s = CommonUtils.getLogTIme();
        OfferCode offerCode = new OfferCode();
        offerCode.setOfferCode(edtCode.getText().toString());
        SubscriptionClient.applyOfferCode(offerCode, new ApiResponse<Response<OfferResponse>>() {
          @Override
          public void onFailed(Throwable t) {
            dismiss();
            DialogUtil.dismissTimer();

            try {
              DialogUtil.dismissTimer();
              DialogUtil.dismissSnackbar();
              String error = getString(R.string.something_went_wrong);
              // The log gets "timeOut" for an IOException and the generic text otherwise, while
              // the user sees the matching snackbar.
              if (t instanceof IOException) {
                error = "timeOut";
                DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
              } else {
                DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
              }
              TraceUtil.saveExceptionLog("Subscription", "OfferCode", s, CommonUtils.getLogTIme(), "Error code: ", error);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onSuccess(Response<OfferResponse> response) {
            dismiss();
            DialogUtil.dismissTimer();
            TraceUtil.saveNormalLog("Subscription", "OfferCode", s, CommonUtils.getLogTIme(), "Success");
            // A non-200 code or a null body only dismisses the progress and timer; no message is
            // shown.
            if (response.code() == 200) {
              DialogUtil.dismissSnackbar();
              OfferResponse offer = response.body();
              if (offer != null) {
                switch (offer.getStatus()) {
                  case 0: {
                    DialogUtil.showSuccessSnackBar(DeviceSettingActivity.this, containerDeviceSetting, "You have sucuessfully subscribed");
                    DialogUtil.startActivityTimer(DeviceSettingActivity.this, MainActivity.class);
                  }
                  break;
                  case 1: {
                    String error = offer.getMessage();
                    TraceUtil.saveExceptionLog("Subscription", "OfferCode", s, CommonUtils.getLogTIme(), "Failed", error);
                    DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
                  }
                  break;
                }

              }
            }
          }

        });
      }
    });
    view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Sends a new SettingSummery built from the current views rather than the loaded one, so any
   * field not set here keeps whatever a new SettingSummery holds. The device id comes from the
   * summary field. No progress dialog is shown, only the timer snackbar.
   */
  private void updateSetting() {
    if (NetworkUtil.isOnline(this)) {

      final String s = CommonUtils.getLogTIme();
      SettingSummery settingSummery = new SettingSummery();
      // The setters run in order inside one try. If one throws, for example on a null
      // beepToggle, the later fields keep their defaults and the request below is still sent.
      try {
        settingSummery.setDeviceId(DeviceSettingActivity.this.settingSummery.getDeviceId());
        // An empty name or device number is left unset rather than sent as empty; a number such as
        // "7" is parsed to 7.
        if (!TextUtils.isEmpty(edtDeviceName.getText().toString().trim())) {
          settingSummery.setDeviceName(edtDeviceName.getText().toString().trim());
          settingSummery.setDeviceNickName(edtDeviceName.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(tvDeviceNumber.getText().toString().trim())) {
          settingSummery.setVoiceCommand(Integer.parseInt(tvDeviceNumber.getText().toString().trim()));
        }
        settingSummery.setIsEnabled(toggleEnable.isChecked());
        settingSummery.setIsPrimaryDevice(togglePrimary.isChecked());
        settingSummery.setIsAutoUpdate(toggleAutoUpdate.isChecked());
        settingSummery.setEnableBeepSound(beepToggle.isChecked());
      } catch (Exception e) {
        e.printStackTrace();
      }
      DialogUtil.startTimer(DeviceSettingActivity.this, containerDeviceSetting);
      // The raw ApiResponse hands back an Object, which onSuccess casts to a Response with a
      // CommonResponse body.
      DeviceApiClient.saveGarageSettings(settingSummery, homeDevice.getDeviceType(), new ApiResponse() {
        @Override
        public void onFailed(Throwable t) {
          try {
            DialogUtil.dismissTimer();
            DialogUtil.dismissSnackbar();

            if (t instanceof IOException) {
              TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Updating time out ", t.getLocalizedMessage());
              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
            } else {
              TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Server failed ", t.getLocalizedMessage());
              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onSuccess(Object object) {
          DialogUtil.dismissTimer();
          TraceUtil.saveNormalLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Updating setting response");
          Response settingResponse = (Response) object;
          // As in the other calls, only HTTP 200 reads the body; status 1 shows the server
          // message, and other codes show the generic text.
          if (settingResponse.code() == 200) {
            DialogUtil.dismissSnackbar();
            CommonResponse response = (CommonResponse) settingResponse.body();
            if (response != null) {
              switch (response.getStatus()) {
                case 0: {
                  String message = getString(R.string.msg_device_setting_success);
                  if (!TextUtils.isEmpty(response.getMessage())) {
                    message = response.getMessage();
                  }
                }
                break;
                case 1: {
                  final String err = "Error code: " + response.getStatusCode() + ", Error message: " + response.getMessage();

                  String message = getString(R.string.something_went_wrong);
                  if (!TextUtils.isEmpty(response.getMessage())) {
                    message = response.getMessage();
                  }
                  TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Updating failed " + message, err);

                  DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, message);
                }
                break;
              }

            } else {
              String error = getString(R.string.something_went_wrong);
              TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Updating failed ", settingResponse.message());

              DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
            }
          } else {
            String error = getString(R.string.something_went_wrong);
            String message = getString(R.string.something_went_wrong);
            if (!TextUtils.isEmpty(settingResponse.message())) {
              message = settingResponse.message();
            }
            TraceUtil.saveExceptionLog("DeviceSetting", "SettingSave", s, CommonUtils.getLogTIme(), "Updating failed " + error, message);

            DialogUtil.showErrorSnackBar(DeviceSettingActivity.this, containerDeviceSetting, error);
          }
        }
      });


    } else {
      DialogUtil.showErrorSnackBar(this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
    }
  }

  /**
   * Attaches a fresh SettingAdapter over listSettings, along with the row click listener. First,
   * for owners of alarm devices with a non-null alarm type that is not "HON" (ignoring case), the
   * second row is removed.
   */
  void refreshSettingList() {
    if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm") && !sharedUser) {
      if (settingSummery.getAlarmType() != null) {
        if (!settingSummery.getAlarmType().equalsIgnoreCase("HON")) {
          listSettings.remove(1);
        }
      }
    }

    SettingAdapter listArrayAdapter = new SettingAdapter(DeviceSettingActivity.this, R.layout.cell_settings, listSettings);
    // The adapter gets the device type along with the rows, so it can render rows per device type.
    listArrayAdapter.setDeviceType(homeDevice.getDeviceType());
    settingsListView.setAdapter(listArrayAdapter);
    settingsListView.setOnItemClickListener(settingItemClickListener);
  }

  @Override
  public void onClick(View view) {
    Intent intent;
    switch (view.getId()) {

      case R.id.ivDeviceSettingBack:
        finish();
        break;
      case R.id.btnSendLogs: {
        intent = new Intent(DeviceSettingActivity.this, TroubleshootingActivity.class);
        intent.putExtra("selectedDevice", homeDevice);
        startActivity(intent);
      }
      break;
      case R.id.ivDeviceSettingHelp:
        DialogUtil.showHelpDialog(this, homeDevice.getProductCode(), "setting", homeDevice.getDeviceId());
        break;
      case R.id.tvDeviceNumber:
        try {
          // Sorts the application-wide AVAILABLE_DEVICE_NUMBER list in place, then copies it to
          // strings; for example [3, 1, 2] becomes the choices "1", "2", "3".
          listDeviceNumberItems = new String[NexxHomeApplication.AVAILABLE_DEVICE_NUMBER.size()];
          Collections.sort(NexxHomeApplication.AVAILABLE_DEVICE_NUMBER);
          for (int i = 0; i < NexxHomeApplication.AVAILABLE_DEVICE_NUMBER.size(); i++) {
            listDeviceNumberItems[i] = String.valueOf(NexxHomeApplication.AVAILABLE_DEVICE_NUMBER.get(i));
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSettingActivity.this);
          builder.setTitle(getString(R.string.select_device_number));
          // -1 means no choice is preselected. Picking one writes it to tvDeviceNumber and calls
          // save, which sends it through updateSetting after the name check.
          builder.setSingleChoiceItems(listDeviceNumberItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              tvDeviceNumber.setText("");
              tvDeviceNumber.setText(listDeviceNumberItems[which]);
              dialog.dismiss();
              save();
            }
          });
          builder.create().show();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

      case R.id.btnDeleteDevice: {
        // Deletion runs only after the user confirms; choosing No does nothing.
        DialogUtil.showTwoButtonDialog(this, getString(R.string.msg_delete_device_title), getString(R.string.msg_delete_device), getString(R.string.yes), getString(R.string.no), new DialogUtil.OnAlertOptionSelection() {
          @Override
          public void onPositiveButtonSelected() {
            deleteDevice();

          }

          @Override
          public void onNegativeButtonSelected() {

          }
        });

      }
      break;
      // Unlike save(), this path reports a non-owner and an empty name with messages, and clears
      // the name error before updating.
      case R.id.tvDeviceSettingSave: {
        CommonUtils.hideKeyboard(DeviceSettingActivity.this, edtDeviceName);
        if (!NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
          DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.no_permission));
          return;
        }
        if (TextUtils.isEmpty(edtDeviceName.getText().toString().trim())) {
          errorPopupHelper.setError(edtDeviceName, getString(R.string.error_empty_device_name));
          return;
        }
        boolean isValid = true;
        for (HomeDevice device : NexxHomeApplication.listFilterForHistory) {
          String etDevicename = edtDeviceName.getText().toString().trim();
          String deviceNickName = device.getDeviceNickName();

          if (!device.getDeviceId().equalsIgnoreCase(homeDevice.getDeviceId())) {
            if (etDevicename.equalsIgnoreCase(deviceNickName.trim())) {
              isValid = false;
              errorPopupHelper.setError(edtDeviceName, "A " + homeDevice.getDeviceType() + " with name " + device.getDeviceNickName() + " already exists, please provide different name.");
              break;
            }
          }
        }
        if (isValid) {
          errorPopupHelper.setError(edtDeviceName, null);
          updateSetting();
        }
      }
      break;

    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView, which the setup methods below call.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    CommonUtils.adjustFontScale(DeviceSettingActivity.this, getResources().getConfiguration());
    Intent intent = getIntent();
    if (intent != null && intent.hasExtra("selectedDevice")) {
      homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
      if (homeDevice != null) {
        deviceName = homeDevice.getDeviceNickName();
        deviceId = homeDevice.getDeviceId();
      }
      TraceUtil.saveNormalLog("DeviceSetting", "Setting", "", "", "Setting");
    }
    settingSummery.setDeviceId(homeDevice.getDeviceId());
    settingSummery.setDeviceName(homeDevice.getDeviceNickName());
    settingSummery.setDeviceNickName(homeDevice.getDeviceNickName());
    settingSummery.setAutoOpenAllowed(homeDevice.isAutoOpenAllowed());
    // Ownership is decided from the user stored as JSON under the "prefUser" preference, compared
    // case-insensitively with the device's owner email.
    Gson gson = new Gson();
    User user = gson.fromJson(AppPreference.getStringPreferences("prefUser"), User.class);
    if (user.getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
      setupOwnerUI();
    } else {
      setupSharedUserUI();
    }
    // Looked up only after the setup call, because that call sets the content view that holds the
    // list.
    settingsListView = (ListView) findViewById(R.id.listViewSettings);
    if (user.getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
      if (!TextUtils.isEmpty(homeDevice.getConnectionInfo())) {
        // The beep toggle is added only for owners of NXG-200 or NXG-300 devices with connection
        // info; it sits in a list footer, so it scrolls with the rows.
        if (homeDevice.getProductCode().equalsIgnoreCase("NXG-200") || homeDevice.getProductCode().equalsIgnoreCase("NXG-300")) {
          View view = LayoutInflater.from(this).inflate(R.layout.beep_layout, null);
          view.findViewById(R.id.ivBeepDivider).setVisibility(View.VISIBLE);
          view.findViewById(R.id.tvDeviceBeep).setVisibility(View.VISIBLE);
          beepToggle = (ToggleButton) view.findViewById(R.id.toggleEnableBeep);
          beepToggle.setVisibility(View.VISIBLE);
          settingsListView.addFooterView(view);

          // Like the other toggles, it saves only when the user presses it, not when
          // getDeviceSetting sets its state.
          beepToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (buttonView.isPressed()) {
                save();
              }
            }
          });
        }
      }
    }

    containerDeviceSetting = (RelativeLayout) findViewById(R.id.containerDeviceSetting);
    errorPopupHelper = new ErrorPopupHelper();
    // setText fires the name watcher, so isDataChanged is reset right after; otherwise onStop
    // would save an unchanged name.
    edtDeviceName.setText(deviceName);
    isDataChanged = false;
    // The fetch runs last, after containerDeviceSetting exists for its snackbars and the views are
    // bound for its results.
    getDeviceSetting();


  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Saves pending name edits when the screen leaves view. The flag is cleared first, so a later
   * stop saves again only after a new edit; save still does nothing for non-owners.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (isDataChanged) {
      isDataChanged = false;
      save();
    }

  }

  /**
   * Maps the "activity" string of a menu row to the branch the click listener takes.
   */
  enum DeviceSetting {
    NOTIFICATION("Notification"),
    JUST_DRIVE("JustDrive"),
    WORK_WITH("WorkWith"),
    SHARE("Share"),
    ZONE("Zone"),
    WIFI("WiFi"),
    INFO("DeviceInfo"),
    ADDRESS("Address"),
    OPTION("DeviceOption"),
    CO_TEMP("COTemp"),
    SUBSCRIPTION("Subscription"),
    MASTER("MasterCode"),
    INSTALLER("InstallerCode"),
    OFFER_CODE("OfferCode"),
    NONE("none");

    private String mValue;

    DeviceSetting(String value) {
      this.mValue = value;
    }

    /**
     * Case-insensitive linear search; for example "wifi" returns WIFI. Any id that matches no
     * constant returns NONE, so the click listener ignores rows with unknown keys.
     */
    public static DeviceSetting fromId(String id) {
      for (DeviceSetting value : values()) {
        if (value.mValue.equalsIgnoreCase(id)) {
          return value;
        }
      }
      return NONE;
    }
  }
}
