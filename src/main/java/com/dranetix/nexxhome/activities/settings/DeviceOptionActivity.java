/*
 * Shows and edits the server-side options of one HomeDevice, which arrives as the serializable
 * intent extra "selectedDevice". onCreate wires a tap/hold gesture segment and two bypass toggles,
 * hides the alarm section unless the device is a NexxAlarm owned by the logged-in user, then
 * fetches the current options. The fetched options set the widgets and the shared gestureType
 * field. Every user change then builds a DeviceOption from the current widget state plus
 * gestureType and posts it at once, so nothing waits for a save button.
 */
package com.dranetix.nexxhome.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.CommonJsonResponse;
import com.dranetix.nexxhome.models.DeviceOption;
import com.dranetix.nexxhome.models.DeviceOptionResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.Constant;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import org.json.JSONObject;

import retrofit2.Response;

public class DeviceOptionActivity extends BaseActivity {

  private Context mContext;
  private ToggleButton toggleEnableAlwayByPass, toggleButtonByPass;
  private HomeDevice homeDevice;
  private TextView tvTapView, tvHoldVew;

  private String keyByPass = "SendMasterCodeOnBypassZone";
  /**
   * JSON key under which the device id is sent in the fetch request built by getDeviceOption.
   */
  private String keyId = "DeviceId";

  /**
   * Starts as HOLD until the fetch answers; saveDeviceOption reads it on every save, so it must be
   * updated before any save call.
   */
  Constant.GestureType gestureType = Constant.GestureType.HOLD;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_option);
    mContext = this;
    if (getIntent().hasExtra("selectedDevice")) {
      this.homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
    }
    toggleButtonByPass = findViewById(R.id.toggleEnableByPass);
    toggleEnableAlwayByPass = findViewById(R.id.toggleEnableAlwayByPass);
    tvTapView = (TextView) findViewById(R.id.tvTapSegment);
    tvHoldVew = (TextView) findViewById(R.id.tvHoldSegment);

    // Selects TAP, clears HOLD and sets gestureType before saving, because saveDeviceOption reads
    // the field rather than the views; unlike the toggles, gesture changes save without the
    // pro-user check.
    tvTapView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvTapView.setSelected(true);
        tvHoldVew.setSelected(false);
        gestureType = Constant.GestureType.TAP;
        saveDeviceOption();
      }
    });

    tvHoldVew.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvHoldVew.setSelected(true);
        tvTapView.setSelected(false);
        gestureType = Constant.GestureType.HOLD;
        saveDeviceOption();
      }
    });

    // Both toggles share one listener, so either change sends both toggle states together in one
    // save.
    toggleEnableAlwayByPass.setOnCheckedChangeListener(onCheckedChangeListener);
    toggleButtonByPass.setOnCheckedChangeListener(onCheckedChangeListener);

    TextView tvDeviceTitle = findViewById(R.id.tvDeviceTitle);
    tvDeviceTitle.setText(R.string.device_option);
    findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    // The save button is hidden because each change is posted immediately.
    findViewById(R.id.tvDeviceSettingSave).setVisibility(View.GONE);

    findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogUtil.showHelpDialog(DeviceOptionActivity.this, homeDevice.getProductCode(), "zonename", homeDevice.getDeviceId());
      }
    });

    // The logged-in user is read back from the "prefUser" preference as Gson JSON; its user name
    // is compared case-insensitively with the device owner's email.
    Gson gson = new Gson();
    String gsonUser = AppPreference.getStringPreferences("prefUser");
    User user = gson.fromJson(gsonUser, User.class);

    // Alarm options are only shown to the owner of a NexxAlarm device
    if (!homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm") || !user.getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
      findViewById(R.id.llAlarmDeviceOptions).setVisibility(View.GONE);
    }

    // Runs after the listeners are attached; the isPressed filter in the toggle listener keeps the
    // setChecked calls in the response from triggering a save.
    getDeviceOption();
  }


  /**
   * Posts {"DeviceId": id} to the endpoint for the device's type and applies the reply to the UI.
   * If the device is offline, only a snackbar is shown and no request is made. A 200 reply with a
   * body but no option shows the body's message, or a generic message if that is empty. A missing
   * body or a non-200 code shows a generic error and logs the HTTP message.
   */
  private void getDeviceOption() {

    if (NetworkUtil.isOnline(mContext)) {
      // The progress shown here is cleared by dismiss() in both callbacks.
      showProgress("");
      final String timeStart = CommonUtils.getLogTIme();
      final JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put(keyId, homeDevice.getDeviceId());
      } catch (Exception ex) {
        LogUtil.displayException("DeviceInfoActivity", ex);
      }
      DialogUtil.startTimer(mContext, null);
      DeviceApiClient.getDeviceOption(homeDevice.getDeviceType(), jsonObject, new ApiResponse<Response<DeviceOptionResponse>>() {
        @Override
        public void onFailed(Throwable t) {
          dismiss();
          TraceUtil.saveExceptionLog("DeviceOption", "GetDeviceOption"
              , timeStart, CommonUtils.getLogTIme(), "", t.getLocalizedMessage());

          DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
        }

        @Override
        public void onSuccess(Response<DeviceOptionResponse> response) {
          dismiss();
          DialogUtil.dismissTimer();
          if (response.code() == 200) {
            if (response.body() != null) {
              if (response.body().getDeviceOption() != null) {
                DeviceOption deviceOption = response.body().getDeviceOption();
                // The bypass flags exist only for NexxAlarm devices; for other types the toggles
                // keep their layout defaults.
                if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                  toggleButtonByPass.setChecked(deviceOption.isSendMasterCodeOnBypassZone());
                  toggleEnableAlwayByPass.setChecked(deviceOption.isAlwayArmAndBypassZone());
                }

                // The server's numeric gesture id is mapped back to the enum and written into
                // homeDevice, so that object carries the server value. For example, a reply naming
                // TAP selects the tap segment and clears hold.
                gestureType = Constant.GestureType.fromId(deviceOption.getGestureActionType());
                homeDevice.setGestureActionType(gestureType.getmValue());
                // If gestureType ends up neither TAP nor HOLD, neither branch runs and the segment
                // selection is left as it was.
                if (gestureType == Constant.GestureType.TAP) {
                  tvTapView.setSelected(true);
                  tvHoldVew.setSelected(false);
                }
                if (gestureType == Constant.GestureType.HOLD) {
                  tvTapView.setSelected(false);
                  tvHoldVew.setSelected(true);
                }
              } else {
                if (!TextUtils.isEmpty(response.body().getMessage())) {
                  TraceUtil.saveExceptionLog("DeviceOption", "GetDeviceOption"
                      , timeStart, CommonUtils.getLogTIme(), "", response.body().getMessage());

                  DialogUtil.showErrorSnackBar(mContext, null, response.body().getMessage());
                } else {
                  DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
                }
              }
            } else {
              DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
              TraceUtil.saveExceptionLog("DeviceOption", "GetDeviceOption"
                  , timeStart, CommonUtils.getLogTIme(), "", response.message());
            }
          } else {
            final String message = response.message();
            TraceUtil.saveExceptionLog("DeviceOption", "GetDeviceOption"
                , timeStart, CommonUtils.getLogTIme(), "", message);
            DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
          }
        }
      });
    } else {
      DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.error_net_not_found_no_pull));
    }
  }

  /**
   * Guards against the setChecked calls in getDeviceOption: isPressed is true only while the user
   * is touching the button.
   */
  private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      // Only react to changes made by the user, not by setChecked()
      if (compoundButton.isPressed()) {
        // Non-alarm devices always save. A NexxAlarm device saves only when its owner is a pro
        // user; otherwise the user is sent to the subscription screen and nothing is posted.
        if (!homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm") || isProUser(homeDevice.getOwnerUserId())) {
          saveDeviceOption();
        } else {
          goToSubscription(homeDevice);
        }
      }
    }
  };

  /**
   * Sends a fresh DeviceOption built from the current widgets and gestureType, not from the
   * fetched object. Unlike the fetch, it shows no progress dialog, so the user can keep changing
   * values while a save is in flight.
   */
  private void saveDeviceOption() {

    if (NetworkUtil.isOnline(mContext)) {
      final String timeStart = CommonUtils.getLogTIme();
      final DeviceOption deviceOption = new DeviceOption();
      deviceOption.setDeviceId(homeDevice.getDeviceId());
      // Bypass flags are left unset for non-alarm devices, matching the fetch, which only reads
      // them for NexxAlarm.
      if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
        deviceOption.setSendMasterCodeOnBypassZone(toggleButtonByPass.isChecked());
        deviceOption.setAlwayArmAndBypassZone(toggleEnableAlwayByPass.isChecked());
      }
      deviceOption.setGestureActionType((gestureType.getmValue()));

      DialogUtil.startTimer(mContext, null);
      DeviceApiClient.saveDeviceOption(homeDevice.getDeviceType(), deviceOption, new ApiResponse<Response<CommonJsonResponse>>() {
        @Override
        public void onFailed(Throwable t) {
          TraceUtil.saveExceptionLog("DeviceOption", "SaveDeviceOption"
              , timeStart, CommonUtils.getLogTIme(), "", t.getLocalizedMessage());
          DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
        }

        @Override
        public void onSuccess(Response<CommonJsonResponse> response) {
          DialogUtil.dismissTimer();
          if (response.code() == 200) {
            if (response.body() != null) {
              // A 200 body with status 0 is logged as saved. Any other status is neither logged
              // nor shown to the user.
              if (response.body().getStatus() == 0) {
                TraceUtil.saveNormalLog("DeviceOption", "SaveDeviceOption",
                    timeStart, CommonUtils.getLogTIme(), "Saved Device Option");
              }
            } else {
              DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
              TraceUtil.saveExceptionLog("DeviceOption", "SaveDeviceOption"
                  , timeStart, CommonUtils.getLogTIme(), "", response.message());
            }
          } else {
            final String message = response.message();
            TraceUtil.saveExceptionLog("DeviceOption", "SaveDeviceOption"
                , timeStart, CommonUtils.getLogTIme(), "", message);
            DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
          }
        }
      });
    } else {
      // When offline, the changed widget state stays on screen even though nothing was sent.
      DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.error_net_not_found_no_pull));
    }
  }
}
