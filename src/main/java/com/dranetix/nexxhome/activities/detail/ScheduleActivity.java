/*
 * Shows the schedules of one device and lets the user toggle a schedule or open the screen for
 * adding one. onCreate reads the device from the launching intent, sets up the list view and binds
 * an adapter to the shared listSchedule. onResume calls getScheduleList, whose success path
 * refills that list and rebuilds the adapter. Adapter selections come back through updateSchedule,
 * which sends the entry to the server, restores its flag when needed, and reloads the list after a
 * status 0 reply. Both network methods share the progress dialog and the startTime/endTime fields,
 * and each writes a LogTable record for its request.
 */
package com.dranetix.nexxhome.activities.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.adapters.SchedulerAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.ScheduleInfo;
import com.dranetix.nexxhome.models.ScheduleInfoResponse;
import com.dranetix.nexxhome.models.SharingInfoResponse;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen for displaying scheduler list and redirecting to adding new schedule screen
 *
 */
public class ScheduleActivity extends Activity implements View.OnClickListener {

    private RecyclerView rvSchedules;
    private TextView tvNoSchedule;
    private RelativeLayout containerScheduleActivity;
    /**
     * Created anew for each request and shared by both network methods; the callbacks dismiss it
     * only while it is showing and the activity is not finishing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Replaced by a new instance each time a non-empty schedule list arrives, so code holding an
     * older reference would not see later data.
     */
    private SchedulerAdapter adapterSchedule;
    /**
     * Set only from the "selectedDevice" intent extra in onCreate; the requests read its id, type
     * and nickname, and it is passed on to the add screen.
     */
    private HomeDevice homeDevice;
    /**
     * A single list instance is created in onCreate and handed to every adapter, so it is cleared
     * and refilled in place rather than replaced.
     */
    private ArrayList<ScheduleInfo> listSchedule;
    /**
     * Log-time strings from CommonUtils.getLogTIme, written into the TimeElapsed JSON of each log
     * record; both network methods share them, so a new request overwrites the previous start
     * time.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * calling server to get list of scheduler set for a device
     *
     */
    private void getScheduleList() {
        // When offline, no dialog, timer or log record is created; only the error snackbar at the
        // end of the method is shown.
        if (NetworkUtil.isOnline(ScheduleActivity.this)) {
            // Non-cancelable, so the user cannot dismiss it; only the callbacks below close it.
            mProgressDialog = new ProgressDialog(ScheduleActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();

            startTime = CommonUtils.getLogTIme();
            // Final so both callbacks can finish and save the same record; it begins as a
            // NormalTrace entry and is switched to Exception on failure.
            final LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceSchedule");
            logTable.setActivityName("ScheduleList");
            logTable.setActivityType("NormalTrace");
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());

            // The request body is {"DeviceId": <id>}; if the put throws, the exception is only
            // printed and the request is still sent.
            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The timer started here is stopped through DialogUtil.dismissTimer in both callbacks.
            DialogUtil.startTimer(ScheduleActivity.this, containerScheduleActivity);
            DeviceApiClient.getScheduleInfo(mJsonObject, homeDevice.getDeviceType(), new ApiResponse() {
                @Override
                public void onFailed(Throwable e) {
                    // Failure path: closes the dialog, timer and snackbar, writes the exception
                    // details into the log, and picks the message. An IOException is recorded as a
                    // request time-out and shows the no-network text; any other exception shows
                    // the generic text.
                    try {
                        if (mProgressDialog != null && !ScheduleActivity.this.isFinishing() && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // Only the top stack frame is logged, giving class/method:line of the
                        // throw point.
                        StackTraceElement[] stackTrace = e.getStackTrace();
                        StackTraceElement stackTraceElement = stackTrace[0];

                        LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", e.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        if (e instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.something_went_wrong));
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Saved outside the try, so the record is stored even when a step inside it
                    // throws.
                    logTable.save();
                }

                @Override
                public void onSuccess(Object object) {
                    // The dialog and timer are cleared before the response is read, so every
                    // branch below starts with no overlay showing.
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    if (mProgressDialog != null && !ScheduleActivity.this.isFinishing() && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // The log fields are filled and the record saved before the status is checked.
                    // The separate try keeps a logging failure from stopping the response
                    // handling. Error branches later set remarks and save the record again.
                    try {
                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            logTable.setRemarks("Sharing setting for Device " + homeDevice.getDeviceNickName());
                        }
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();
                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }
                    // The cast depends on DeviceApiClient.getScheduleInfo delivering a Retrofit
                    // Response of ScheduleInfoResponse.
                    @SuppressWarnings("unchecked") final Response<ScheduleInfoResponse> response = (Response<ScheduleInfoResponse>) object;
                    // Default text for the closing error snackbar; the branches that reach it may
                    // replace it with a server message.
                    String mStatusMessage = getString(R.string.something_went_wrong);
                    // Only a 200 reply with status 0 updates the list, and it returns without a
                    // snackbar. Status 1 and non-200 codes other than 401 fall through to the
                    // shared save and error snackbar. A 401 reply ends the screen, and any other
                    // body status returns silently.
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                ScheduleInfoResponse mSchedulerResponse = response.body();
                                DialogUtil.dismissSnackbar();
                                // status 0 is success, 1 is failure
                                switch (mSchedulerResponse.getStatus()) {
                                    case 0:
                                        // Clearing and notifying before the size check means a
                                        // reply with an empty or null list also removes the old
                                        // rows.
                                        listSchedule.clear();
                                        if (adapterSchedule != null) {
                                            adapterSchedule.notifyDataSetChanged();
                                        }
                                        // Example: a reply with 3 entries hides the placeholder,
                                        // shows the recycler, puts those 3 entries in listSchedule
                                        // and binds a new adapter to them.
                                        if (mSchedulerResponse.getScheduleInfo() != null && mSchedulerResponse.getScheduleInfo().size() > 0) {
                                            listSchedule.clear();
                                            tvNoSchedule.setVisibility(View.GONE);
                                            rvSchedules.setVisibility(View.VISIBLE);
                                            listSchedule.addAll(mSchedulerResponse.getScheduleInfo());
                                            // Nulled and rebuilt, not just notified, so the new
                                            // adapter is created with the current device and
                                            // listener.
                                            adapterSchedule = null;
                                            setAdapterSchedule();
                                        } else {
                                            // A null or empty list shows the "no schedule" text in
                                            // place of the recycler.
                                            tvNoSchedule.setVisibility(View.VISIBLE);
                                            rvSchedules.setVisibility(View.GONE);
                                        }
                                        // Returning here skips the error snackbar and the second
                                        // save below.
                                        return;

                                    case 1:
                                        // Remarks take the form "Error code: X, Error message: Y",
                                        // using the status code and message from the body.
                                        logTable.setRemarks("Error code: " + mSchedulerResponse.getStatusCode() + ", "
                                                + "Error message: " + mSchedulerResponse.getMessage());
                                        String message = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(mSchedulerResponse.getMessage())) {
                                            message = mSchedulerResponse.getMessage();
                                        }
                                        // The server's message is shown when it has one; otherwise
                                        // the generic text stays.
                                        mStatusMessage = message;
                                        break;

                                    default:
                                        // Any status other than 0 or 1 ends handling with no
                                        // message and no further save.
                                        return;
                                }
                            } else {
                                mStatusMessage = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        // The error body is parsed as a ScheduleInfoResponse to
                                        // read its errorDescription; if parsing fails, the generic
                                        // message is kept.
                                        ScheduleInfoResponse login = new Gson().fromJson(response.errorBody().string(),
                                                ScheduleInfoResponse.class);
                                        if (!TextUtils.isEmpty(login.getErrorDescription())) {
                                            mStatusMessage = login.getErrorDescription();
                                        }
                                        logTable.setRemarks(mStatusMessage);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    mStatusMessage = response.message();
                                }
                            }
                            break;

                        // Unauthorized: records and saves the remark, shows the unauthorized
                        // message and hands the activity to finishActivityTimer, returning before
                        // the shared save below.
                        case 401:
                            getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                String mResult = response.message();
                            }
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(ScheduleActivity.this, true);
                            return;

                        default:
                            // For other codes, the HTTP message or the generic text goes only into
                            // the log remarks; the snackbar still shows mStatusMessage.
                            String remarks;
                            if (TextUtils.isEmpty(response.message())) {
                                remarks = getString(R.string.something_went_wrong);
                            } else {
                                remarks = response.message();
                            }
                            logTable.setRemarks(remarks);
                            break;
                    }
                    // Shared exit for status 1, a non-successful 200 and unmatched codes: save the
                    // record with its remarks, then show the message.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, mStatusMessage);
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * setting up recyclerview adapter for scheduler list with listener to its item selection
     *
     */
    private void setAdapterSchedule() {
        // Every adapter receives the shared list, the container for its own snackbars, and the
        // device; a selection is passed to updateSchedule with the row position and whether the
        // switch was used.
        adapterSchedule = new SchedulerAdapter(ScheduleActivity.this, listSchedule, containerScheduleActivity, homeDevice, new SchedulerAdapter.OnScheduleSelectListener() {
            @Override
            public void onScheduleSelected(int position, boolean isFromSwitch) {
                // The position indexes straight into listSchedule, so it must match the list the
                // adapter is showing.
                updateSchedule(position, isFromSwitch);
            }
        });
        rvSchedules.setAdapter(adapterSchedule);
    }

    /** Flips a schedule's enable flag back after its update failed or was rejected. */
    private void flipEnabled(ScheduleInfo scheduleInfo) {
        // Negating the flag undoes the earlier flip in updateSchedule; for example, true flipped
        // to false before sending becomes true again. notifyDataSetChanged then redraws the row
        // with the restored state.
        scheduleInfo.setEnable(!scheduleInfo.isEnable());
        if (adapterSchedule != null) {
            adapterSchedule.notifyDataSetChanged();
        }
    }

    /**
     * calling server to update scheduler set for a device
     *
     */
    private void updateSchedule(final int position, final boolean isFromSwitch) {
        // When offline, the entry is not flipped because the flip happens only inside this branch,
        // so nothing needs restoring.
        if (NetworkUtil.isOnline(ScheduleActivity.this)) {
            mProgressDialog = new ProgressDialog(ScheduleActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();

            startTime = CommonUtils.getLogTIme();
            final LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceSchedule");
            // No device id is set here; the callbacks add it along with the times.
            logTable.setActivityType("NormalTrace");
            // When the tap does not come from the switch, the enable flag is flipped on the list
            // entry itself before the request is sent. The server receives the toggled state. If
            // the update fails or is rejected, the entry is flipped back.
            final ScheduleInfo mScheduleInfo = listSchedule.get(position);
            // Example: an enabled entry tapped outside the switch is sent with enable=false.
            // Switch taps send the entry as it is, with no local flip.
            if (!isFromSwitch)
                mScheduleInfo.setEnable(!mScheduleInfo.isEnable());
            DialogUtil.startTimer(ScheduleActivity.this, containerScheduleActivity);
            // The same object from listSchedule is sent, and the switch flag is also passed to the
            // client.
            DeviceApiClient.updateSchedule(mScheduleInfo, homeDevice.getDeviceType(), isFromSwitch, new ApiResponse() {
                @Override
                public void onFailed(Throwable e) {
                    // The flag is restored first, outside the try, so the list state is corrected
                    // even if a later step throws.
                    if (!isFromSwitch) {
                        flipEnabled(mScheduleInfo);
                    }
                    try {
                        if (mProgressDialog != null && !ScheduleActivity.this.isFinishing() && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        // Only the top stack frame is logged; as in the list request, an
                        // IOException is recorded as a time-out and other exceptions as generic
                        // errors.
                        StackTraceElement[] stackTrace = e.getStackTrace();
                        StackTraceElement stackTraceElement = stackTrace[0];

                        LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", e.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        if (e instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.something_went_wrong));
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    logTable.save();
                }

                @Override
                public void onSuccess(Object object) {
                    // The timer and dialog are cleared before the response is examined.
                    DialogUtil.dismissTimer();
                    if (mProgressDialog != null && !ScheduleActivity.this.isFinishing() && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // The log fields are filled here but not saved; each branch below saves the
                    // record itself.
                    try {
                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            logTable.setRemarks("Sharing setting for Device " + homeDevice.getDeviceNickName());
                        }
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }
                    // The cast depends on DeviceApiClient.updateSchedule delivering a Retrofit
                    // Response of CommonResponse.
                    @SuppressWarnings("unchecked") final Response<CommonResponse> response = (Response<CommonResponse>) object;
                    // A non-switch flip is kept only for a 200, successful reply with status 0;
                    // any other outcome, including 401 and status 1, restores it. Because of
                    // short-circuit evaluation, body() is read only after the code and success
                    // checks pass.
                    if (!isFromSwitch && (response.code() != 200 || !response.isSuccessful() || response.body().getStatus() != 0)) {
                        flipEnabled(mScheduleInfo);
                    }
                    String mStatusMessage = getString(R.string.something_went_wrong);
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                CommonResponse mSchedulerResponse = response.body();
                                DialogUtil.dismissSnackbar();
                                // status 0 is success, 1 is failure
                                switch (mSchedulerResponse.getStatus()) {
                                    case 0:
                                        // On success the record is saved, the server's message is
                                        // shown, and the list is reloaded so the rows reflect what
                                        // the server now holds.
                                        logTable.save();
                                        DialogUtil.showSuccessSnackBar(ScheduleActivity.this, containerScheduleActivity, mSchedulerResponse.getMessage());
                                        getScheduleList();
                                        // Returning skips the shared save and error snackbar
                                        // below.
                                        return;

                                    case 1:
                                        // Remarks carry the server's status code and message, as
                                        // in the list request.
                                        logTable.setRemarks("Error code: " + mSchedulerResponse.getStatusCode() + ", "
                                                + "Error message: " + mSchedulerResponse.getMessage());
                                        String message = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(mSchedulerResponse.getMessage())) {
                                            message = mSchedulerResponse.getMessage();
                                        }
                                        mStatusMessage = message;
                                        break;

                                    default:
                                        // Any other status returns without a message, though a
                                        // non-switch flip has already been restored above.
                                        return;
                                }
                            } else {
                                mStatusMessage = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        // Here the error body is parsed as a SharingInfoResponse
                                        // to read errorDescription; if parsing fails, the generic
                                        // message stays.
                                        SharingInfoResponse login = new Gson().fromJson(response.errorBody().string(),
                                                SharingInfoResponse.class);
                                        if (!TextUtils.isEmpty(login.getErrorDescription())) {
                                            mStatusMessage = login.getErrorDescription();
                                        }
                                        logTable.setRemarks(mStatusMessage);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    mStatusMessage = response.message();
                                }
                            }
                            break;

                        // Same handling as the list request: record and save the remark, show the
                        // unauthorized message and end the screen through finishActivityTimer.
                        case 401:
                            getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                String mResult = response.message();
                            }
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(ScheduleActivity.this, true);
                            return;

                        default:
                            // The HTTP message or generic text goes only into the remarks; the
                            // snackbar shows mStatusMessage.
                            String remarks;
                            if (TextUtils.isEmpty(response.message())) {
                                remarks = getString(R.string.something_went_wrong);
                            } else {
                                remarks = response.message();
                            }
                            logTable.setRemarks(remarks);
                            break;
                    }
                    // Shared exit for the error paths that break out of the switch.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, mStatusMessage);
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(ScheduleActivity.this, containerScheduleActivity, getString(R.string.error_net_not_found_no_pull));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; Android throws if content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The font scale is adjusted before the layout is inflated, so the views are created with
        // the adjusted scale.
        CommonUtils.adjustFontScale(ScheduleActivity.this, getResources().getConfiguration());
        setContentView(R.layout.activity_scheduler);

        containerScheduleActivity = (RelativeLayout) findViewById(R.id.containerScheduleActivity);
        TextView mTvCancel = (TextView) findViewById(R.id.tvSchedulerCancel);
        mTvCancel.setOnClickListener(ScheduleActivity.this);

        ImageView ivSelectedDevice = (ImageView) findViewById(R.id.ivAddNewScheduler);
        ivSelectedDevice.setOnClickListener(ScheduleActivity.this);

        LinearLayout llAddNewSchedule = (LinearLayout) findViewById(R.id.llAddNewSchedule);
        llAddNewSchedule.setOnClickListener(ScheduleActivity.this);

        rvSchedules = (RecyclerView) findViewById(R.id.rvSchedules);
        RecyclerView.LayoutManager layoutManagerEvent = new LinearLayoutManager(ScheduleActivity.this);
        rvSchedules.setLayoutManager(layoutManagerEvent);

        // Created before setAdapterSchedule at the end of this method, because the adapter is
        // bound to this same instance.
        listSchedule = new ArrayList<>();
        tvNoSchedule = (TextView) findViewById(R.id.tvNoSchedule);

        // The device and its log entry are read only when the "selectedDevice" extra is present.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceSchedule");
            logTable.setActivityName("ScheduleList");
            // This entry is saved at once and records which device id the screen opened with.
            logTable.setRemarks("Schedule for Device id " + homeDevice.getDeviceId());
            logTable.setActivityType("NormalTrace");
            logTable.save();
        }

        // The adapter starts bound to the empty list; rows appear when the load started from
        // onResume returns.
        setAdapterSchedule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first start and each return from the add screen,
        // so newly added schedules appear.
        getScheduleList();
    }

    @Override
    public void onClick(View v) {
        // The cancel text closes the screen. The add icon and the add row both open
        // AddScheduleActivity with the same device under the "selectedDevice" key.
        switch (v.getId()) {
            case R.id.tvSchedulerCancel:
                finish();
                break;

            case R.id.ivAddNewScheduler:
            case R.id.llAddNewSchedule:
                Intent intent = new Intent(ScheduleActivity.this, AddScheduleActivity.class);
                intent.putExtra("selectedDevice", homeDevice);
                startActivity(intent);
                break;
        }
    }
}
