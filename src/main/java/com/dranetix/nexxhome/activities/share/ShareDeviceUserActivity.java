/*
 * Shows a screen for sharing one home device with another user by email, with per-permission
 * checkboxes and an optional start and end date-time window. onCreate builds a list whose header
 * holds the email, confirmation and name fields and whose footer holds the date and time pickers.
 * For an existing user it fills the form from the intent and then refreshes it from the server
 * with getShareInfo. Checkbox, date and time handlers all write into the shared shareUser record,
 * and also into the startDateTime and endDateTime fields used for ordering checks. The save button
 * validates the form and then posts shareUser through saveShareInfo.
 */
package com.dranetix.nexxhome.activities.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.SharedUserPermission;
import com.dranetix.nexxhome.models.SharingInfo;
import com.dranetix.nexxhome.models.SharingInfoByEmailResponse;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;
import com.dranetix.nexxhome.utils.ValidationUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as its own click listener and date-set listener. Because one onDateSet callback serves both
 * calendars, isStartDate must be set before a picker opens so the callback knows which date to
 * fill.
 */
public class ShareDeviceUserActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Intent extra keys. USER carries a serialized SharingInfo and is read only when IS_NEW_USER
     * is false; IS_NEW_USER defaults to true when absent.
     */
    public static final String USER = "user";
    public static final String IS_NEW_USER = "isNewUser";
    /**
     * The adapter holds no list of its own: getCount and getView read the permissions field
     * directly. To change the rows, mutate permissions and then call notifyDataSetChanged.
     */
    SharedUserPermissionAdapter permissionAdapter;
    List<SharedUserPermission> permissions = new ArrayList<>();
    /**
     * Local-time Date values used only for the start-before-end checks. They stay null until
     * parsed, and both time pickers refuse to open while either one is null.
     */
    Date startDateTime;
    Date endDateTime;
    private String deviceName = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Set by the calendar click handlers just before showDatePicker and read by onDateSet to
     * decide which label and which shareUser date to update.
     */
    private boolean isStartDate = true;
    private boolean isNewUser = true;
    private HomeDevice homeDevice;
    /**
     * Labels shown when no explicit time is chosen. 11:59 PM is the last minute of the day and
     * 12:00 AM the first, so a date-only range spans whole days.
     */
    final String defaultEndTime = "11:59 PM";
    final String defaultStartTime = "12:00 AM";
    private ErrorPopupHelper errorHelper;
    private EditText edtUserEmailAdd;
    private EditText edtUserEmailAddCnf;
    private EditText edtUserFullName;
    private TextView tvShareStartTime;
    private TextView tvShareEndTime;
    private RelativeLayout containerShareDevice;

    private TextView tvShareStartDate;
    private TextView tvShareEndDate;
    /**
     * The request body is edited in place. It is replaced by the intent extra or the server
     * response, and is then written by the pickers, the checkboxes and saveShareInfo.
     */
    private SharingInfo shareUser = new SharingInfo();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, this.getResources().getConfiguration());
        setContentView(R.layout.activity_user_device_share);
        findViewById(R.id.ivBack).setOnClickListener(this);

        ListView permissionListView = findViewById(R.id.listViewSharedUserPermission);

        // The header is inflated with no parent because the ListView lays it out. Its fields are
        // found on headerView rather than on the activity for that reason.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_shared_user, null);
        edtUserEmailAdd = headerView.findViewById(R.id.edtUserEmailAdd);
        edtUserEmailAddCnf = headerView.findViewById(R.id.edtUserEmailAddCnf);
        edtUserFullName = headerView.findViewById(R.id.edtUserFullName);
        // The header and footer are added before setAdapter at the end of onCreate, an order that
        // older Android versions require.
        permissionListView.addHeaderView(headerView);


        View footerView = LayoutInflater.from(this).inflate(R.layout.shared_user_footer, null);

        // Both calendar icons and both clock icons route to onClick, which does nothing for them
        // unless shareUser allows a date window.
        footerView.findViewById(R.id.ivShareStartCalendar).setOnClickListener(this);
        footerView.findViewById(R.id.ivShareEndCalendar).setOnClickListener(this);

        footerView.findViewById(R.id.ivShareStartTimer).setOnClickListener(this);
        footerView.findViewById(R.id.ivShareEndTimer).setOnClickListener(this);

        permissionListView.addFooterView(footerView);

        findViewById(R.id.tvDeviceSettingSave).setOnClickListener(this);
        findViewById(R.id.ivUserHelp).setOnClickListener(this);

        containerShareDevice = findViewById(R.id.containerShareDevice);
        RelativeLayout rlUserCnfEmail = findViewById(R.id.rlUserCnfEmail);
        tvShareStartDate = findViewById(R.id.tvShareStartDate);
        tvShareEndDate = findViewById(R.id.tvShareEndDate);
        TextView tvDeviceName = findViewById(R.id.tvUserShareDeviceName);
        tvShareStartTime = findViewById(R.id.tvShareStartTime);
        tvShareEndTime = findViewById(R.id.tvShareEndTime);
        tvShareEndTime.setOnClickListener(this);
        tvShareStartTime.setOnClickListener(this);

        TextView tvDeviceTitle = findViewById(R.id.tvDeviceTitle);
        tvDeviceTitle.setText(getString(R.string.share_device));
        errorHelper = new ErrorPopupHelper();
        // Every value here comes from the launching intent, and each has a fallback except
        // selectedDevice.
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
                deviceName = getIntent().getStringExtra("deviceName");
                tvDeviceName.setText(deviceName);
            }


            // homeDevice is dereferenced without a null check below, so every caller must pass a
            // selectedDevice extra.
            if (getIntent().hasExtra("selectedDevice"))
                homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");


            // Chooses between an empty form for a new share and a locked, prefilled form for an
            // existing share.
            isNewUser = getIntent().getBooleanExtra(IS_NEW_USER, true);
            if (!isNewUser) {
                TextView tvUserNew = findViewById(R.id.tvUserNew);
                tvUserNew.setText(getString(R.string.user));
                // For an existing user the email and name cannot be edited, and the confirmation
                // row is hidden. The save handler checks the confirmation only for new users, so
                // the hidden field is never compared.
                shareUser = (SharingInfo) getIntent().getSerializableExtra(USER);
                edtUserEmailAdd.setEnabled(false);
                edtUserFullName.setEnabled(false);
                rlUserCnfEmail.setVisibility(View.GONE);
                if (shareUser != null) {
                    if (!TextUtils.isEmpty(shareUser.getSharingEmail())) {
                        edtUserEmailAdd.setText(shareUser.getSharingEmail());
                        edtUserEmailAddCnf.setText(shareUser.getSharingEmail());
                    }

                    if (!TextUtils.isEmpty(shareUser.getSharingFullName())) {
                        edtUserFullName.setText(shareUser.getSharingFullName());
                    }

                    if (!TextUtils.isEmpty(shareUser.getStartDate())) {
                        // Server timestamps use the form yyyy-MM-dd'T'HH:mm:ss, so splitting on
                        // "T" puts the date at index 0 and the time at index 1. getEndDate must
                        // also be non-empty whenever a start date exists, or this split throws.
                        String[] startDate = shareUser.getStartDate().split("T");
                        String[] endDate = shareUser.getEndDate().split("T");
                        if (!startDate[1].equalsIgnoreCase("12:00 AM")) {
                            // convertUTCToLocal reads the UTC timestamp and reformats it in local
                            // time as a 12-hour clock string in the "hh:mm a" pattern.
                            tvShareStartTime.setText(CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", shareUser.getStartDate()));
                        } else {
                            tvShareStartTime.setText(startDate[1]);
                        }
                        if (!endDate[1].equalsIgnoreCase("12:00 AM")) {
                            tvShareEndTime.setText(CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", shareUser.getEndDate()));
                        } else {
                            tvShareEndTime.setText(defaultEndTime);
                        }
                        // A stored start date means the share has a time window, so the pickers
                        // are enabled for it.
                        shareUser.setAllowBetweenDates(true);
                        // Rebuilds the comparison Dates in local time. If parsing fails the Dates
                        // stay null, and the time pickers then show the select-start-date prompt
                        // instead of opening.
                        String startDateTimeString = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy HH:mm:ss", shareUser.getStartDate());
                        String endDateTimeString = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy HH:mm:ss", shareUser.getEndDate());

                        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                        try {
                            startDateTime = formatter.parse(startDateTimeString);
                            endDateTime = formatter.parse(endDateTimeString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The date labels use MM-dd-yyyy, the same pattern onDateSet writes. Later
                        // concatenations of date and time can then be parsed with "MM-dd-yyyy
                        // hh:mm a".
                        String startDate1 = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", shareUser.getStartDate());
                        String endDateString = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", shareUser.getEndDate());

                        tvShareStartDate.setText(startDate1);
                        tvShareEndDate.setText(endDateString);
                    }


                }
                // Runs after the prefill. A successful response replaces shareUser and refills the
                // same fields with the server's current record.
                getShareInfo();
            } else {
                // A new share starts with a blank record, so its dates are empty until the user
                // picks them.
                shareUser = new SharingInfo();
                TextView tvUserNew = findViewById(R.id.tvUserNew);
                tvUserNew.setText(getString(R.string.new_user));
            }
        }
        // Builds the checkbox rows from shareUser for this device type, passing whether the
        // product's configuration type is BLE. The same call is repeated when the server response
        // arrives.
        permissions.addAll(shareUser.getPermission(homeDevice.getDeviceType(), CommonUtils.getConfigurationType(homeDevice.getProductCode()) == CommonUtils.ConfigurationType.BLE));
        // The adapter is given no items; its row count comes from permissions through getCount.
        permissionAdapter = new SharedUserPermissionAdapter(this, R.layout.cell_shared_user_permission);
        permissionListView.setAdapter(permissionAdapter);

    }

    /**
     * Fetches the stored sharing record for shareUser's device id and email. When offline it only
     * shows a snackbar and sends nothing.
     */
    private void getShareInfo() {
        if (NetworkUtil.isOnline(this)) {
            // The progress dialog and the timer are both dismissed at the start of every callback
            // path below.
            showProgress("");
            String logTime = CommonUtils.getLogTIme();
            // Captured as an effectively final copy for the anonymous callback. It is logged as
            // the start time next to the finish time taken in the callback.
            String finalLogTime = logTime;
            JSONObject object = new JSONObject();
            try {
                object.put("DeviceId", shareUser.getDeviceId());
                object.put("SharingEmail", shareUser.getSharingEmail());
                object.put("postType", "GET");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Started against the container view. Each callback calls dismissTimer before showing
            // any result.
            DialogUtil.startTimer(this, containerShareDevice);
            DeviceApiClient.getSharingInfoByEmail(object, homeDevice.getDeviceType(), new ApiResponse<Response<SharingInfoByEmailResponse>>() {
                @Override
                public void onFailed(Throwable e) {

                    try {
                        // Every UI step in the failure path runs inside a try, so an exception
                        // here is printed instead of crashing the activity.
                        ShareDeviceUserActivity.this.dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // The log action label depends only on whether this is a new share.
                        String action = isNewUser ? "SharingNewUserSave" : "SharingUserSave";
                        // An IOException, which Retrofit raises for network and timeout failures,
                        // gets the no-network message. Any other failure gets the generic message.
                        if (e instanceof IOException) {
                            TraceUtil.saveExceptionLog("DeviceSharing", action, finalLogTime, CommonUtils.getLogTIme(),
                                    "time out ", e.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            TraceUtil.saveExceptionLog("DeviceSharing", action, finalLogTime, CommonUtils.getLogTIme(),
                                    "time out ", e.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<SharingInfoByEmailResponse> data) {
                    String action = isNewUser ? "SharingNewUserSave" : "SharingUserSave";
                    ShareDeviceUserActivity.this.dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    TraceUtil.saveNormalLog("DeviceSharing", action, finalLogTime, CommonUtils.getLogTIme(),
                            "Sharing " + deviceName);
                    // Only an HTTP 200 with a non-null body reaches the status switch. Other codes
                    // and empty bodies log the HTTP message, or the generic text when that is
                    // empty, and show the generic error.
                    if (data.code() == 200) {
                        SharingInfoByEmailResponse response = data.body();
                        if (response != null) {
                            // Status 0 applies the record and status 1 shows an error. Any other
                            // status does nothing beyond the dismissals already done above.
                            switch (response.getStatus()) {
                                case 0:

                                    if (response.getSharingInfo() != null) {

                                        try {
                                            // Replacing shareUser means every later checkbox,
                                            // picker and save works on the server's object, not
                                            // the one from the intent.
                                            shareUser = response.getSharingInfo();

                                            if (shareUser != null) {
                                                // The time window is on exactly when the server
                                                // returned a non-empty start date.
                                                shareUser.setAllowBetweenDates(!TextUtils.isEmpty(shareUser.getStartDate()));
                                                // Clearing first keeps the rows from being
                                                // duplicated on top of those built in onCreate. The
                                                // notify makes the adapter re-read permissions.
                                                permissions.clear();
                                                permissions.addAll(shareUser.getPermission(homeDevice.getDeviceType(), CommonUtils.getConfigurationType(homeDevice.getProductCode()) == CommonUtils.ConfigurationType.BLE));
                                                permissionAdapter.notifyDataSetChanged();

                                                if (!TextUtils.isEmpty(shareUser.getSharingEmail())) {
                                                    edtUserEmailAdd.setText(shareUser.getSharingEmail());
                                                    edtUserEmailAddCnf.setText(shareUser.getSharingEmail());
                                                }
                                                if (!TextUtils.isEmpty(shareUser.getSharingFullName()))
                                                    edtUserFullName.setText(shareUser.getSharingFullName());
                                                if (!TextUtils.isEmpty(shareUser.getStartDate())) {
                                                    String[] startDate = shareUser.getStartDate().split("T");
                                                    String[] endDate = shareUser.getEndDate().split("T");
                                                    if (!startDate[0].equalsIgnoreCase("00:00:00"))
                                                        tvShareStartTime.setText(CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", shareUser.getStartDate()));
                                                    else
                                                        tvShareStartTime.setText(defaultStartTime);


                                                    if (endDate[0].equalsIgnoreCase("00:00:00"))
                                                        tvShareEndTime.setText(defaultEndTime);
                                                    else
                                                        tvShareEndTime.setText(CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", shareUser.getEndDate()));

                                                    // The dates are converted from UTC to local time, so
                                                    // near midnight the shown day can differ from the
                                                    // UTC date part.
                                                    String startDate1 = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", shareUser.getStartDate());
                                                    String endDateString = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", shareUser.getEndDate());

                                                    tvShareStartDate.setText(startDate1);
                                                    tvShareEndDate.setText(endDateString);

                                                }

                                            }
                                        } catch (Exception exp) {
                                            // An exception partway through leaves whatever fields
                                            // were already updated and only logs it.
                                            LogUtil.displayException("ShareDeviceUserActivity save", exp);
                                        }
                                    }
                                    break;
                                case 1:
                                    // Falls back to the generic text when the server sends no
                                    // message; the server's message and status code are logged
                                    // either way.
                                    String error = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        error = response.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceSharing", action, finalLogTime,
                                            CommonUtils.getLogTIme(), "Sharing " + error,
                                            "Error code: " + response.getStatusCode() + ", Error message: " + response.getMessage());
                                    DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, error);
                                    break;
                            }

                        } else {
                            String error = getString(R.string.something_went_wrong);
                            TraceUtil.saveExceptionLog("DeviceSharing", action, finalLogTime, CommonUtils.getLogTIme(), "Sharing " + error, TextUtils.isEmpty(data.message()) ? error : data.message());
                            DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, error);
                        }
                    } else {
                        String error = getString(R.string.something_went_wrong);
                        TraceUtil.saveExceptionLog("DeviceSharing", action, finalLogTime, CommonUtils.getLogTIme(), "Sharing " + error, TextUtils.isEmpty(data.message()) ? error : data.message());
                        DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, error);
                    }
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(this, containerShareDevice, getString(R.string.error_net_not_found_no_pull));
        }
    }

    //Save share info API call.
    private void saveShareInfo() {
        // Completes shareUser from homeDevice and the form fields, then posts it. When offline it
        // only shows a snackbar.
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            String logTime = CommonUtils.getLogTIme();
            String finalLogTime = logTime;
            String action;
            if (isNewUser) {
                // A new share is always sent enabled, while an existing share keeps the enabled
                // flag it was loaded with.
                shareUser.setIsEnabled(true);
                action = "SharingNewUserSave";
            } else {
                action = "SharingUserSave";
            }
            // Device fields are refreshed from homeDevice on every save, and the device nickname
            // fills both the name and the nickname.
            shareUser.setDeviceId(homeDevice.getDeviceId());
            shareUser.setDeviceName(homeDevice.getDeviceNickName());
            shareUser.setDeviceNickName(homeDevice.getDeviceNickName());
            // Values are trimmed from the fields. For an existing user the fields are disabled, so
            // the values sent are the ones loaded into them.
            shareUser.setSharingFullName(edtUserFullName.getText().toString().trim());
            shareUser.setSharingEmail(edtUserEmailAdd.getText().toString().trim());
            if (shareUser != null)
                shareUser.setIsEnabled(shareUser.isIsEnabled());
            String finalAction = action;
            DialogUtil.startTimer(this, containerShareDevice);
            new Gson().toJson(shareUser);
            // isNewUser is passed to the client together with the record and the device type.
            DeviceApiClient.saveUpdateSharingInfo(shareUser, homeDevice.getDeviceType(), isNewUser, new ApiResponse<Response<CommonResponse>>() {
                @Override
                public void onFailed(Throwable e) {
                    try {
                        ShareDeviceUserActivity.this.dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        if (e instanceof IOException) {
                            TraceUtil.saveExceptionLog("DeviceSharing", finalAction, finalLogTime, CommonUtils.getLogTIme(),
                                    "time out ", e.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            TraceUtil.saveExceptionLog("DeviceSharing", finalAction, finalLogTime, CommonUtils.getLogTIme(),
                                    "Server ", e.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception exp) {

                        exp.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<CommonResponse> data) {

                    // Unlike the failure path, the snackbar is dismissed here only for status 0,
                    // just before the success message replaces it.
                    ShareDeviceUserActivity.this.dismiss();
                    DialogUtil.dismissTimer();
                    TraceUtil.saveNormalLog("DeviceSharing", finalAction, finalLogTime, CommonUtils.getLogTIme(),
                            "Sharing " + deviceName);
                    if (data.code() == 200) {
                        CommonResponse response = data.body();
                        if (response != null) {
                            switch (response.getStatus()) {
                                case 0:
                                    DialogUtil.dismissSnackbar();
                                    try {
                                        // Shows the server's message, then calls
                                        // finishActivityTimer on this activity. Any exception in
                                        // the two calls is logged, not thrown.
                                        DialogUtil.showSuccessSnackBar(ShareDeviceUserActivity.this, containerShareDevice, response.getMessage());
                                        DialogUtil.finishActivityTimer(ShareDeviceUserActivity.this, false);
                                    } catch (Exception exp) {
                                        LogUtil.displayException("ShareDeviceUserActivity save", exp);
                                    }
                                    break;
                                case 1:
                                    // Status 1 is handled the same way as in getShareInfo: the
                                    // server message if present, otherwise the generic text.
                                    String error = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        error = response.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceSharing", finalAction, finalLogTime,
                                            CommonUtils.getLogTIme(), "Sharing " + error,
                                            "Error code: " + response.getStatusCode() + ", Error message: " + response.getMessage());
                                    DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, error);
                                    break;
                            }

                        } else {
                            // A 200 response with no body, like a non-200 code, logs the HTTP
                            // message and shows the generic error.
                            String error = getString(R.string.something_went_wrong);
                            TraceUtil.saveExceptionLog("DeviceSharing", finalAction, finalLogTime, CommonUtils.getLogTIme(), "Sharing " + error, TextUtils.isEmpty(data.message()) ? error : data.message());
                            DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, error);
                        }
                    } else {
                        String error = getString(R.string.something_went_wrong);
                        TraceUtil.saveExceptionLog("DeviceSharing", finalAction, finalLogTime, CommonUtils.getLogTIme(), "Sharing " + error, TextUtils.isEmpty(data.message()) ? error : data.message());
                        DialogUtil.showErrorSnackBar(ShareDeviceUserActivity.this, containerShareDevice, error);
                    }
                }
            });

        } else {
            DialogUtil.showErrorSnackBar(this, containerShareDevice, getString(R.string.error_net_not_found_no_pull));
        }
    }


    /**
     * Opens the calendar at today. setMinDate with the same Calendar blocks past days. The chosen
     * date comes back through onDateSet, which reads isStartDate to tell start from end.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        if (isStartDate) {
            TextUtils.isEmpty(tvShareStartDate.getText().toString().trim());
        }

        DatePickerDialog datePickerDialog;
        datePickerDialog = DatePickerDialog.newInstance(
                this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(c);
        datePickerDialog.setThemeDark(true);
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonUtils.hideKeyboard(this, edtUserEmailAdd);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The current time is the initial value for either time picker opened below.
        final Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivUserHelp:
                // Opens help for this product code, the "deviceshare" section and this device id.
                DialogUtil.showHelpDialog(this, homeDevice.getProductCode(), "deviceshare", homeDevice.getDeviceId());
                break;
            case R.id.ivShareStartCalendar:
                // Both calendar icons do nothing while shareUser has no date window. The window is
                // turned on and off through the permission checkboxes.
                if (!shareUser.isAllowBetweenDates())
                    break;
                isStartDate = true;
                showDatePicker();
                break;
            case R.id.ivShareEndCalendar:
                if (!shareUser.isAllowBetweenDates())
                    break;
                // An end date can be picked only after a start date label is filled; otherwise a
                // dialog explains why.
                if (TextUtils.isEmpty(tvShareStartDate.getText().toString().trim())) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "",
                            getString(R.string.error_select_start_date));
                    return;
                }
                isStartDate = false;
                showDatePicker();
                break;
            case R.id.tvDeviceSettingSave:
                CommonUtils.hideKeyboard(this, edtUserEmailAdd);
                // Validation runs in order: name, email format, email confirmation (new users
                // only), then dates. The first failure sets an inline error or shows a dialog and
                // returns without saving.
                if (TextUtils.isEmpty(edtUserFullName.getText().toString().trim())) {
                    errorHelper.setError(edtUserFullName, getString(R.string.error_user_full_name));
                    return;
                } else {
                    errorHelper.setError(edtUserEmailAdd, null);
                }
                // ValidationUtil returns "success" for a valid address, or otherwise an error text
                // that is shown as the field error.
                String result = ValidationUtil.isValidEmail(edtUserEmailAdd.getText().toString().trim());
                if (!"success".equals(result)) {
                    errorHelper.setError(edtUserEmailAdd, result);
                    return;
                } else {
                    errorHelper.setError(edtUserEmailAdd, null);
                    if (isNewUser) {
                        if (!edtUserEmailAdd.getText().toString().trim()
                                .equalsIgnoreCase(edtUserEmailAddCnf.getText().toString().trim())) {
                            errorHelper.setError(edtUserEmailAddCnf, getString(R.string.error_email_cnf_not_match));
                            return;
                        } else {
                            errorHelper.setError(edtUserEmailAddCnf, null);
                        }
                    }

                }
                // With a window: both labels empty shows a dialog, and an empty end label sets an
                // error. Otherwise the stored Dates are compared, so an empty start label with an
                // end label set reaches the ordering check.
                if (shareUser.isAllowBetweenDates()) {
                    if (TextUtils.isEmpty(tvShareStartDate.getText().toString().trim())
                            && TextUtils.isEmpty(tvShareEndDate.getText().toString().trim())) {
                        DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "",
                                getString(R.string.error_select_start_end_date));
                        return;
                    } else if (TextUtils.isEmpty(tvShareEndDate.getText().toString().trim())) {
                        errorHelper.setError(tvShareEndDate, getString(R.string.error_select_end_date));
                        return;
                    } else {
                        // Only a start strictly after the end blocks the save; equal times pass.
                        if (startDateTime != null && endDateTime != null && startDateTime.compareTo(endDateTime) > 0) {
                            DialogUtil.showOkButtonDialog(this, "ok",
                                    getString(R.string.alert),
                                    "End date and time can not be less than start date and time.");
                            return;
                        }
                    }

                    tvShareStartTime.getText().toString().equalsIgnoreCase(defaultStartTime);
                    tvShareEndTime.getText().toString().equalsIgnoreCase(defaultEndTime);
                } else {
                    // With the window off, both dates are sent as empty strings even if the labels
                    // or Dates still hold earlier picks.
                    shareUser.setStartDate("");
                    shareUser.setEndDate("");
                }
                saveShareInfo();


                break;
            case R.id.ivShareStartTimer:
                if (!shareUser.isAllowBetweenDates())
                    break;
                // Both Dates must already be parsed, from loaded values or from both calendars,
                // before either clock opens. Otherwise the user is asked for a start date.
                if (startDateTime != null && endDateTime != null) {
                    TimePickerDialog.OnTimeSetListener timePickerListner =
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog timePickerDialog, int hours, int minutes, int seconds) {
                                    String am_pm;
                                    // The hour label comes from get12hrString, the minutes are
                                    // zero-padded, and hours below 12 are AM. For example, hours
                                    // 14 and minutes 5 give a minute part of "05" and "PM".
                                    String time1 = CommonUtils.get12hrString(hours);
                                    String time = minutes < 10 ? "0" + minutes : "" + minutes;
                                    String dataInString;


                                    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                                    if (hours < 12) {
                                        am_pm = "AM";
                                    } else {
                                        am_pm = "PM";
                                    }
                                    tvShareStartTime.setText(time1 + ":" + time + " " + am_pm);

                                    // Combine date and time, then convert to UTC
                                    dataInString = tvShareStartDate.getText().toString() + " " + tvShareStartTime.getText().toString();
                                    formatter.applyPattern("MM-dd-yyyy hh:mm a");
                                    try {
                                        startDateTime = formatter.parse(dataInString);
                                        // The Date field stays in local time for comparisons.
                                        // shareUser gets the UTC form from convertUTC, in the
                                        // "MM-dd-yyyy HH:mm:ss" pattern.
                                        shareUser.setStartDate(CommonUtils.convertUTC("MM-dd-yyyy hh:mm a", "MM-dd-yyyy HH:mm:ss", dataInString));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // This is only a warning: the chosen time stays in place, and
                                    // the save button checks the order again.
                                    if (startDateTime != null && endDateTime != null && startDateTime.compareTo(endDateTime) > 0) {
                                        DialogUtil.showOkButtonDialog(ShareDeviceUserActivity.this, "ok",
                                                getString(R.string.alert),
                                                "End date and time can not be less than start date and time.");
                                    }
                                }
                            };

                    // The last argument false opens the picker in 12-hour mode, matching the AM/PM
                    // labels built above.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(timePickerListner, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

                    timePickerDialog.setThemeDark(true);
                    timePickerDialog.show(getFragmentManager(), "timeDialog");

                } else {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "",
                            getString(R.string.error_select_start_date));
                }
                break;
            case R.id.ivShareEndTimer:
                if (!shareUser.isAllowBetweenDates())
                    break;
                if (startDateTime != null && endDateTime != null) {
                    TimePickerDialog.OnTimeSetListener timePickerListner =
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog timePickerDialog, int hours, int minutes, int seconds) {
                                    String am_pm;
                                    String dataInString;
                                    String time1 = CommonUtils.get12hrString(hours);
                                    String time = minutes < 10 ? "0" + minutes : "" + minutes;
                                    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                                    if (hours < 12) {
                                        am_pm = "AM";
                                    } else {
                                        am_pm = "PM";
                                    }
                                    tvShareEndTime.setText(time1 + ":" + time + " " + am_pm);
                                    // Combine date and time, then convert to UTC
                                    dataInString = tvShareEndDate.getText().toString() + " " + tvShareEndTime.getText().toString();
                                    formatter.applyPattern("MM-dd-yyyy hh:mm a");
                                    try {
                                        // As with the start time, a parse failure leaves
                                        // endDateTime at its previous value while the label
                                        // already shows the new time.
                                        endDateTime = formatter.parse(dataInString);
                                        shareUser.setEndDate(CommonUtils.convertUTC("MM-dd-yyyy hh:mm a", "MM-dd-yyyy HH:mm:ss", dataInString));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (startDateTime != null && endDateTime != null && startDateTime.compareTo(endDateTime) > 0) {
                                        DialogUtil.showOkButtonDialog(ShareDeviceUserActivity.this, "ok",
                                                "Alert",
                                                "End date and time can not be less than start date and time.");
                                    }

                                }
                            };
                    // Same setup as the start clock: the current time, in 12-hour mode.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(timePickerListner, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

                    timePickerDialog.setThemeDark(true);
                    timePickerDialog.show(getFragmentManager(), "timeDialog");
                } else {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "",
                            getString(R.string.error_select_start_date));
                }
                break;
        }
    }
    //Date picker

    /**
     * show shares start / end date
     *
     * @param view
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String dataInString;
        // monthOfYear is zero-based, so 1 is added. Month and day are zero-padded, so monthOfYear
        // 2 and dayOfMonth 7 give "03-07-" followed by the year.
        String date = (monthOfYear + 1 < 10 ? "0"+ (monthOfYear + 1) : (monthOfYear + 1)) + "-"
                + (dayOfMonth < 10 ? "0"+ (dayOfMonth)  : (dayOfMonth)) + "-" + year;
        if (isStartDate) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            tvShareStartDate.setText(date);

            // The new date is joined with the current time label. If that label is empty the parse
            // fails, and the earlier Date and shareUser value are kept.
            dataInString = tvShareStartDate.getText().toString() + " " + tvShareStartTime.getText().toString();
            formatter.applyPattern("MM-dd-yyyy hh:mm a");
            boolean isStartTime = tvShareStartTime.getText().toString().equalsIgnoreCase("12:00 AM");
            try {
                if (isStartTime) {
                    startDateTime = formatter.parse(dataInString);
                    shareUser.setStartDate(CommonUtils.convertUTC("MM-dd-yyyy hh:mm a", "MM-dd-yyyy HH:mm:ss", dataInString));
                } else {
                    startDateTime = formatter.parse(dataInString);
                    shareUser.setStartDate(CommonUtils.convertUTC("MM-dd-yyyy hh:mm a", "MM-dd-yyyy HH:mm:ss", dataInString));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // With no start Date there is nothing to compare, so the order check is skipped.
            if (startDateTime == null) {
                return;
            }

            // A warning only; the picked date stays in the label, in startDateTime and in
            // shareUser.
            if (endDateTime != null && startDateTime.compareTo(endDateTime) > 0) {
                DialogUtil.showOkButtonDialog(ShareDeviceUserActivity.this, "ok",
                        getString(R.string.alert),
                        "End date and time can not be less than start date and time.");
            }
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            tvShareEndDate.setText(date);
            // The end date is joined with the end time label, so a default of 11:59 PM makes the
            // window run through the end of that day.
            dataInString = tvShareEndDate.getText().toString() + " " + tvShareEndTime.getText().toString();
            formatter.applyPattern("MM-dd-yyyy hh:mm a");
            boolean isEndTime = tvShareEndTime.getText().toString().equalsIgnoreCase("11:59 PM");
            try {
                if (isEndTime) {
                    endDateTime = formatter.parse(dataInString);
                    shareUser.setEndDate(CommonUtils.convertUTC("MM-dd-yyyy hh:mm a", "MM-dd-yyyy HH:mm:ss", dataInString));
                } else {
                    endDateTime = formatter.parse(dataInString);
                    shareUser.setEndDate(CommonUtils.convertUTC("MM-dd-yyyy hh:mm a", "MM-dd-yyyy HH:mm:ss", dataInString));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Even here the end date has already been stored; only the order check depends on a
            // start Date.
            if (startDateTime == null) {
                return;
            }


            if (endDateTime != null && startDateTime.compareTo(endDateTime) > 0) {
                DialogUtil.showOkButtonDialog(ShareDeviceUserActivity.this, "ok",
                        getString(R.string.alert),
                        "End date and time can not be less than start date and time.");
            }
        }

    }

    /**
     * Runs after each pressed permission checkbox. When the window is on it shows the stored
     * values for an existing share, or else the default times. When off it blanks all four labels
     * but leaves the Dates and shareUser's dates untouched.
     */
    void updateDateTimeFields(boolean isAllowBetweenDates) {
        if (isAllowBetweenDates) {
            if (!isNewUser && !TextUtils.isEmpty(shareUser.getStartDate())) {
                // The loaded timestamps are reformatted from UTC to local time, as in onCreate, so
                // the labels match what the pickers produce.
                String[] startDate = shareUser.getStartDate().split("T");
                String[] endDate = shareUser.getEndDate().split("T");
                if (!startDate[0].equalsIgnoreCase("12:00 AM"))
                    tvShareStartTime.setText(CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", shareUser.getStartDate()));
                else
                    tvShareStartTime.setText(startDate[0]);

                if (endDate[0].equalsIgnoreCase("12:00 AM"))
                    tvShareEndTime.setText(defaultEndTime);
                else
                    tvShareEndTime.setText(CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", shareUser.getEndDate()));

                String startDate1 = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", shareUser.getStartDate());
                String endDateString = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", shareUser.getEndDate());

                tvShareStartDate.setText(startDate1);
                tvShareEndDate.setText(endDateString);

            } else {
                // A new share, or one without a stored start date, starts from whole-day defaults
                // and empty date labels.
                tvShareStartTime.setText(defaultStartTime);
                tvShareEndTime.setText(defaultEndTime);
            }
        } else {
            tvShareStartDate.setText("");
            tvShareEndDate.setText("");
            tvShareStartTime.setText("");
            tvShareEndTime.setText("");
        }
    }


    /**
     * An inner class, so rows read and write the activity's permissions and shareUser directly.
     */
    class SharedUserPermissionAdapter extends ArrayAdapter<SharedUserPermission> {

        SharedUserPermissionAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View component, @NonNull ViewGroup viewGroup) {
            PermissionHolder permissionHolder;
            // Standard view recycling: a new row inflates the cell and caches its checkbox in a
            // holder stored as the view's tag.
            if (component == null) {
                component = LayoutInflater.from(getContext()).inflate(R.layout.cell_shared_user_permission, null);
                permissionHolder = new PermissionHolder();
                permissionHolder.checkBox = component.findViewById(R.id.cbAllowPermission);
                component.setTag(permissionHolder);
            } else
                permissionHolder = (PermissionHolder) component.getTag();

            SharedUserPermission permission = permissions.get(i);
            permissionHolder.checkBox.setText(permission.getTitle());
            permissionHolder.checkBox.setTag(i);
            // setChecked can fire the listener left from an earlier binding on a recycled row. The
            // isPressed check below ignores such programmatic changes and reacts only to taps.
            permissionHolder.checkBox.setChecked(permission.isPermissionAllow());
            permissionHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isAllowed) {
                    if (compoundButton.isPressed()) {
                        permission.setPermissionAllow(isAllowed);
                        permissions.set(i, permission);
                        // Records the choice in shareUser by the permission's title. The window
                        // state is then read back from shareUser, so a checkbox can switch the
                        // date pickers on or off.
                        shareUser.setPermission(permission.getTitle(), isAllowed);
                        // Rebinds the rows so every checkbox reflects the updated list.
                        notifyDataSetChanged();
                        updateDateTimeFields(shareUser.isAllowBetweenDates());
                    }
                }
            });
            return component;
        }

        /**
         * Caches the row's checkbox so recycled views skip a findViewById.
         */
        class PermissionHolder {
            private CheckBox checkBox;
        }
    }
}
