/*
 * Collects free-text feedback for a selected home device and uploads it together with every row of
 * the local LogTable as one app log. Tapping Send checks the text and the network, reads the log
 * rows on a background thread, builds a DeviceLog.AppLog on the UI thread and posts it through
 * DeviceApiClient.sendLogs. Each callback closes the progress view and timer, writes the outcome,
 * elapsed time and timestamp into a new LogTable trace row, and shows a snackbar. The selected
 * HomeDevice comes from the launching intent; when it is absent, empty ids are sent instead.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.os.Bundle;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceLog;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;

public class TroubleshootingActivity extends BaseActivity {
    /**
     * Set when a send starts and read in the callbacks to build the TimeElapsed JSON saved with
     * the trace row; endTime is assigned only in the failure path.
     */
    String startTime,endTime;
    RelativeLayout containerLayout;
    private String deviceName = "", deviceId = "";
    EditText edtFeedback;
    private ErrorPopupHelper errorHelper;
    /**
     * Stays null unless the intent carries a "selectedDevice" extra, and sendLogFile checks for
     * null before reading the device, vendor and account ids from it.
     */
    HomeDevice homeDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_troubleshooting);
        errorHelper = new ErrorPopupHelper();
        containerLayout = findViewById(R.id.containerDeviceSetting);
        // Without the extra, deviceName and deviceId keep their empty defaults, so no device
        // remark is written and the upload carries empty device, vendor and account ids.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            deviceName = homeDevice.getDeviceNickName();
            deviceId = homeDevice.getDeviceId();
        }
        edtFeedback = (EditText) findViewById(R.id.edtFeedback);
        TextView tvSend = (TextView) findViewById(R.id.tvFeedbackSend);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(TroubleshootingActivity.this, edtFeedback);
                // Trimming makes whitespace-only input count as empty, but the text sent later is
                // the untrimmed field content.
                if(TextUtils.isEmpty(edtFeedback.getText().toString().trim()))
                {
                    errorHelper.setError(edtFeedback,getString(R.string.error_empty_feedback));
                    DialogUtil.showErrorSnackBar(TroubleshootingActivity.this,containerLayout, getString(R.string.error_empty_feedback));
                }else
                {
                    // Clears any earlier field error before the upload starts.
                    errorHelper.setError(edtFeedback,null);
                    sendLogFile();
                }
            }
        });
        TextView tvCancel = (TextView) findViewById(R.id.tvFeedbackCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void sendLogFile()
    {
        // When offline, nothing is queued or logged and only the no-network snackbar is shown.
        if (NetworkUtil.isOnline(TroubleshootingActivity.this))
        {
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            // A single trace row is prepared here and shared by both callbacks, which add timing
            // and outcome before saving it. It is not saved before the request finishes.
            final LogTable table = new LogTable();
            table.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            table.setScreenName("DeviceSetting");
            table.setActivityName("SendLog");
            table.setActivityType("NormalTrace");
            if (!TextUtils.isEmpty(deviceName))
                table.setRemarks("Device setting saved for: " + deviceName);
            // The row's device id comes from the stored "deviceId" preference, not from the
            // selected device. It is read again before each save.
            table.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The database query runs off the main thread, and the resulting list is
                    // handed to the UI thread because the views and the feedback field are read
                    // there.
                    final ArrayList<LogTable> runtimeDbModel = (ArrayList<LogTable>) SQLite.select().from(LogTable.class).queryList();
                    TroubleshootingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int size = runtimeDbModel.size();
                            LogUtil.displayErrorLog("size====", size + "");
                            DeviceLog.AppLog appLog = new DeviceLog.AppLog();
                            // With no stored rows, the log field is left unset rather than set to
                            // an empty list.
                            if(runtimeDbModel.size()>0)
                            {
                                appLog.setLog(runtimeDbModel);
                            }
                            String userAccountId;
                            if(homeDevice != null) {
                                appLog.setDeviceId(homeDevice.getDeviceId());
                                appLog.setVendoreId(homeDevice.getVendorDeviceId());
                                userAccountId = homeDevice.getAccountId();
                            }else{
                                appLog.setDeviceId("");
                                appLog.setVendoreId("");
                                userAccountId = "";
                            }

                            // The account id comes from the selected device, or is an empty string
                            // when there is none.
                            appLog.setAccountID(userAccountId);
                            appLog.setOS("Android");
                            appLog.setOSVersion(AppPreference.getStringPreferences("prefOSVersion"));
                            appLog.setAppVersion(AppPreference.getStringPreferences("prefAppVersion"));
                            appLog.setDescription(edtFeedback.getText().toString());
                            // The model string joins the manufacturer, the model, the release
                            // number and the name of the Build.VERSION_CODES public field found at
                            // index SDK_INT.
                            appLog.setDeviceModel(android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL+" "+ android.os.Build.VERSION.RELEASE + " " +  Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
                            // Started before the request, and both callbacks dismiss it along with
                            // the progress view.
                            DialogUtil.startTimer(TroubleshootingActivity.this, containerLayout);

                            String json = new Gson().toJson(appLog);
                            // Whichever callback runs saves the trace row prepared above.
                            DeviceApiClient.sendLogs(appLog, new ApiResponse() {
                                @Override
                                public void onFailed(Throwable throwable) {
                                    // Everything up to the snackbar sits in one try block. An
                                    // exception here, for example an empty stack trace at index 0,
                                    // skips the remaining bookkeeping, but table.save() below
                                    // still runs.
                                    try {
                                        dismiss();
                                        DialogUtil.dismissTimer();
                                        DialogUtil.dismissSnackbar();
                                        StackTraceElement[] stackTrace = throwable.getStackTrace();
                                        StackTraceElement e = stackTrace[0];
                                        LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                                        LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                                        LogUtil.displayErrorLog("kkkk", e.getClassName() + "/" + e.getMethodName() + ":" + e.getLineNumber());
                                        endTime = CommonUtils.getLogTIme();
                                        TimeElapsed timeElapsed = new TimeElapsed();
                                        timeElapsed.setStarttime(startTime);
                                        timeElapsed.setEndtime(endTime);
                                        // A failed send relabels the row from NormalTrace to
                                        // Exception.
                                        table.setActivityType("Exception");
                                        String logTime = CommonUtils.getLogTIme();
                                        table.setLogTimeStamp(logTime);
                                        table.setTimeElapsed(new Gson().toJson(timeElapsed));
                                        table.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                        // Any IOException, including timeouts and dropped
                                        // connections, is recorded as "Request time out." and
                                        // shown as the no-network message. Other throwables get
                                        // the generic error and no remark.
                                        if (throwable instanceof IOException) {
                                            table.setRemarks("Request time out.");
                                            DialogUtil.showErrorSnackBar(TroubleshootingActivity.this, containerLayout, getString(R.string.error_net_not_found_no_pull));
                                        } else {
                                            DialogUtil.showErrorSnackBar(TroubleshootingActivity.this, containerLayout, getString(R.string.something_went_wrong));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    table.save();
                                }
                                @Override
                                public void onSuccess(Object response) {
                                    // The row is saved with its elapsed time before the response
                                    // is inspected. The branches below may then set remarks and
                                    // save it again.
                                    dismiss();
                                    DialogUtil.dismissTimer();
                                    try {
                                        TimeElapsed timeElapsed = new TimeElapsed();
                                        timeElapsed.setStarttime(startTime);
                                        timeElapsed.setEndtime(CommonUtils.getLogTIme());
                                        table.setTimeElapsed(new Gson().toJson(timeElapsed));
                                        String logTime = CommonUtils.getLogTIme();
                                        table.setLogTimeStamp(logTime);
                                        table.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                        table.save();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The response is cast to a Retrofit response of
                                    // CommonResponse. With HTTP 200, body status 0 means success,
                                    // 1 means a server-reported error, and any other status
                                    // returns without a message.
                                    retrofit2.Response<CommonResponse> res = ((retrofit2.Response<CommonResponse>) response);
                                    String msg = "";
                                    if (res.code() == 200) {
                                        if (res.isSuccessful()) {
                                            DialogUtil.dismissSnackbar();
                                            CommonResponse updateResponse = res.body();
                                            switch (updateResponse.getStatus()) {
                                                // On success the server message is shown and the
                                                // screen closes through the finish timer. Returning
                                                // here skips the error snackbar and the second save
                                                // below.
                                                case 0:
                                                    msg = getString(R.string.msg_device_setting_success);
                                                    if (!TextUtils.isEmpty(updateResponse.getMessage()))
                                                        msg = updateResponse.getMessage();
                                                    DialogUtil.showSuccessSnackBar(TroubleshootingActivity.this, containerLayout, updateResponse.getMessage());
                                                    DialogUtil.finishActivityTimer(TroubleshootingActivity.this, false);
                                                    return;
                                                // The remark keeps the server's status code and
                                                // message. After the switch, the row is saved again
                                                // and the server message, if any, is shown instead
                                                // of the generic text.
                                                case 1:
                                                    table.setRemarks("Error code: "+updateResponse.getStatusCode()+", Error message: "+updateResponse.getMessage());
                                                    msg = getString(R.string.something_went_wrong);
                                                    if (!TextUtils.isEmpty(updateResponse.getMessage()))
                                                        msg = updateResponse.getMessage();
                                                    break;
                                                default:
                                                    return;
                                            }
                                        } else {
                                            msg = getString(R.string.something_went_wrong);
                                            if (res.errorBody() != null) {
                                                try {
                                                    // The error body is parsed as a CommonResponse. If
                                                    // reading or parsing throws, the generic message
                                                    // stays and no remark is set.
                                                    CommonResponse updateResponse = new Gson().fromJson(res.errorBody().string(), CommonResponse.class);
                                                    msg = getString(R.string.something_went_wrong);
                                                    if (!TextUtils.isEmpty(updateResponse.getErrorDescription())) {
                                                        msg = updateResponse.getErrorDescription();
                                                    }
                                                    table.setRemarks(msg);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else
                                            if (!TextUtils.isEmpty(res.message())) {
                                                msg = res.message();
                                            }
                                        }
                                    } else if (res.code() == 401) {
                                        // A 401 response records and shows the fixed unauthorized
                                        // text, then returns before the shared save below.
                                        msg = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(res.message())) {
                                            msg = res.message();
                                        }
                                        table.setRemarks(getString(R.string.error_unauthorized));
                                        table.save();
                                        DialogUtil.showErrorSnackBar(TroubleshootingActivity.this, containerLayout, getString(R.string.error_unauthorized));
                                        return;
                                    } else {
                                        msg = getString(R.string.something_went_wrong);
                                        // The server message is only logged; the user sees the generic error
                                        table.setRemarks(TextUtils.isEmpty(res.message()) ? msg : res.message());
                                    }
                                    // Reached for body status 1, for a 200 that is not successful,
                                    // and for any code other than 200 and 401.
                                    table.save();
                                    DialogUtil.showErrorSnackBar(TroubleshootingActivity.this, containerLayout, msg);
                                }
                            });
                        }
                    });
                }
            }).start();
        } else
            DialogUtil.showErrorSnackBar(TroubleshootingActivity.this, containerLayout, getString(R.string.error_net_not_found_no_pull));
    }
}
