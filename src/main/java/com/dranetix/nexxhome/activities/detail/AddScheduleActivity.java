/*
 * Lets the user build a timed action for one home device and send it to the server, or reopen a
 * stored schedule for editing. onCreate picks the action panel from the device type, and when a
 * "schedule" extra is present, updateUI copies that schedule into the views and locks the date
 * mode. User choices pass through onRadioButtonClick, onClick, the date and time picker callbacks
 * and the alarm button listener into shared flags and strings such as isTodayDateSelected,
 * dateCalender and timeCalender. The Save branch of onClick checks those fields in a fixed order,
 * fills scheduleInfo with times passed through CommonUtils.convertUTC, and hands it to
 * postSchedule. postSchedule's callback logs the outcome to a LogTable row and reports it in a
 * snackbar.
 */
package com.dranetix.nexxhome.activities.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.customwidget.CustomRadioGroup;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.CalendarDate;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DaysOfWeek;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.IntegrationResponse;
import com.dranetix.nexxhome.models.ScheduleInfo;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Response;

/**
 * One activity serves as the click, radio-group and picker listener for every control, so each
 * callback tells its source apart by view id or by its argument.
 */
public class AddScheduleActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, CustomRadioGroup.OnCustomRadioButtonClickListener {

    /**
     * Clickable rows around the radio buttons and the root view used as the snackbar anchor; each
     * row forwards its tap to the matching radio button in onClick.
     */
    private RelativeLayout containerAddSchedule,rlAtToday,rlRepeatEvery,rlAddCalender,rlToday;
    /**
     * Open and close actions each have a selected and a deselected image. Only one of each pair is
     * visible at a time, and that visibility is the state the Save branch reads back.
     */
    private ImageView ivScheduleOpenSelected,ivScheduleOpenDeSelected,ivScheduleCloseDeSelected,ivScheduleCloseSelected ;
    /**
     * On and off images for the plug panel, paired in the same selected and deselected way as the
     * open and close images.
     */
    private ImageView ivScheduleOnDeSelected,ivScheduleOnSelected,ivScheduleOffDeSelected,ivScheduleOffSelected;
    private ImageView ivScheduleDisableDeSelected,ivScheduleDisableSelected;
    /**
     * Day labels for the repeat mode. Their selected flag marks an enabled day, and each label's
     * tag supplies the day name sent in DaysOfWeek.
     */
    private TextView tvSunday,tvMonday,tvTuesday,tvWednesday,tvThursday,tvFriday,tvSaturday;
    /**
     * Date and time text fields fill from the pickers or from a stored schedule. showDatePicker
     * parses the date fields back as numbers, so they hold only digits or nothing.
     */
    private TextView tvAddDate,tvAddMonth,tvAddYear,tvAddHour,tvAddMinute,tvAddAM,tvDeviceSettingBack;
    private RadioButton rbAddToday,rbAddCalender,rbAddRepeatEvery,rbAddNow,rbAddTimer;
    private CustomRadioGroup rgOn,rgAt;
    /**
     * Radio buttons of the "on" group, in the order today, calendar, repeat; CustomRadioGroup
     * keeps one of them checked.
     */
    private RadioButton[] rbOnOPtions;
    /**
     * Radio buttons of the "at" group, in the order now, timer.
     */
    private RadioButton[] rbAtOptions;

    /**
     * Log timestamps taken when a request starts and, in onFailed, when it fails. They are
     * serialised into the log row's elapsed-time field.
     */
    private String startTime = "", endTime = "";
    private ProgressDialog mProgressDialog;
    private RelativeLayout rlAddScheduleTime;
    /**
     * Exactly one of the open/close, on/off or alarm panels is shown for a device. The Save branch
     * tests which one is visible to decide how to build the event type.
     */
    private LinearLayout llScheduleOpenClose,llScheduleOnOff,llAlarmOptions;

    private HomeDevice homeDevice;
    /**
     * Date-mode flags. Each branch that sets one of them clears the other two, so at most one is
     * true, and Save refuses to continue while all three are false.
     */
    private boolean isTodayDateSelected,isCalendarDateSelected,isRepeatSelected;
    /**
     * Picked values kept as text. dateToday and dateCalender are cleared whenever the other is
     * set, and so are timeNow and timeCalender, so Save can take whichever time is non-empty.
     */
    private String dateToday="", dateCalender="",timeNow="", timeCalender="";
    /**
     * Reused on each Save in repeat mode: it is cleared and then refilled with all seven days.
     */
    private ArrayList<DaysOfWeek> listOfDaysOfWeek;

    /**
     * isScheduleActionSelected must be true before postSchedule runs. The action images, the alarm
     * listener and updateUI set it.
     */
    private boolean isTimeSelected,isNowTimeSelected,isScheduleActionSelected=false;
    /**
     * Starts empty for a new schedule and is replaced by the intent's "schedule" extra in edit
     * mode. The alarm listener writes the event type into it directly.
     */
    private ScheduleInfo scheduleInfo = new ScheduleInfo();
    /**
     * In edit mode only the date mode loaded from the stored schedule reacts to taps, and the
     * guards in onRadioButtonClick and onClick enforce this.
     */
    boolean isEditMode = false;

    /**
     * Wires every view, builds the two radio groups, then picks the action panel from the device
     * type. If the intent carries a "schedule" extra, it also restores that schedule.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font scaling is adjusted before the layout is inflated, so the inflated text uses the
        // adjusted scale.
        CommonUtils.adjustFontScale(this,getResources().getConfiguration());
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_schedule);

        containerAddSchedule = findViewById(R.id.containerAddSchedule);
        llScheduleOpenClose =  findViewById(R.id.llScheduleOpenClose);
        llScheduleOnOff = findViewById(R.id.llScheduleOnOff);
        ivScheduleDisableSelected = findViewById(R.id.ivScheduleDisableSelected);
        ivScheduleDisableDeSelected = findViewById(R.id.ivScheduleDisableDeSelected);
        ivScheduleDisableDeSelected.setOnClickListener(this);
        ivScheduleDisableSelected.setOnClickListener(this);
        // Holds rows of alarm option buttons; it is shown only for NexxAlarm devices.
        llAlarmOptions = findViewById(R.id.layoutAlarmOptions);

        rlToday = findViewById(R.id.rlToday);
        rlToday.setOnClickListener(this);
        rlAddCalender = findViewById(R.id.rlAddCalender);
        rlAddCalender.setOnClickListener(this);
        rlRepeatEvery = findViewById(R.id.rlRepeatEvery);
        rlRepeatEvery.setOnClickListener(this);
        rlAtToday = findViewById(R.id.rlAtToday);
        rlAtToday.setOnClickListener(this);
        rlAddScheduleTime = findViewById(R.id.rlAddScheduleTime);
        rlAddScheduleTime.setOnClickListener(this);

        ivScheduleOpenSelected = findViewById(R.id.ivScheduleOpenSelected);
        ivScheduleOpenSelected.setOnClickListener(this);
        ivScheduleOpenDeSelected = findViewById(R.id.ivScheduleOpenDeSelected);
        ivScheduleOpenDeSelected.setOnClickListener(this);

        ivScheduleCloseDeSelected = findViewById(R.id.ivScheduleCloseDeSelected);
        ivScheduleCloseDeSelected.setOnClickListener(this);
        ivScheduleCloseSelected = findViewById(R.id.ivScheduleCloseSelected);
        ivScheduleCloseSelected.setOnClickListener(this);

        ivScheduleOnSelected = findViewById(R.id.ivScheduleOnSelected);
        ivScheduleOnSelected.setOnClickListener(this);
        ivScheduleOnDeSelected = findViewById(R.id.ivScheduleOnDeSelected);
        ivScheduleOnDeSelected.setOnClickListener(this);

        ivScheduleOffDeSelected = findViewById(R.id.ivScheduleOffDeSelected);
        ivScheduleOffDeSelected.setOnClickListener(this);
        ivScheduleOffSelected = findViewById(R.id.ivScheduleOffSelected);
        ivScheduleOffSelected.setOnClickListener(this);

        // Starts empty and is filled only on a repeat-mode Save.
        listOfDaysOfWeek = new ArrayList<>();

        // Array lengths match the buttons assigned below: three date modes and two time modes.
        rbOnOPtions = new RadioButton[3];
        rbAtOptions = new RadioButton[2];

        ((ImageView) findViewById(R.id.ivBack)).setVisibility(View.GONE);

        // The header's back text is reused as a visible "close" control, which finishes the
        // activity in onClick.
        tvDeviceSettingBack = (TextView) findViewById(R.id.tvDeviceSettingBack);
        tvDeviceSettingBack.setText(getString(R.string.close));
        tvDeviceSettingBack.setOnClickListener(this);
        tvDeviceSettingBack.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tvDeviceTitle)).setText(getString(R.string.schedule_event));
        ((TextView) findViewById(R.id.tvDeviceSettingSave)).setOnClickListener(this);

        tvAddDate = findViewById(R.id.tvAddDate);
        tvAddMonth = findViewById(R.id.tvAddMonth);
        tvAddYear = findViewById(R.id.tvAddYear);
        tvAddHour = findViewById(R.id.tvAddHour);
        tvAddMinute = findViewById(R.id.tvAddMinute);
        tvAddAM = findViewById(R.id.tvAddAM);
        rbAddToday = findViewById(R.id.rbAddToday);
        rbAddCalender = findViewById(R.id.rbAddCalender);
        rbAddRepeatEvery = findViewById(R.id.rbAddRepeatEvery);
        rbOnOPtions[0] = rbAddToday;
        rbOnOPtions[1] = rbAddCalender;
        rbOnOPtions[2] = rbAddRepeatEvery;
        // CustomRadioGroup groups buttons that sit in separate layouts and reports taps to
        // onRadioButtonClick; the null argument is passed through as given.
        rgOn = new CustomRadioGroup();
        rgOn.createRadioGroup(rbOnOPtions,null, this);

        rbAddNow = findViewById(R.id.rbAddNow);
        rbAddTimer = findViewById(R.id.rbAddTimer);
        rbAtOptions[0] = rbAddNow;
        rbAtOptions[1] = rbAddTimer;
        rgAt = new CustomRadioGroup();
        rgAt.createRadioGroup(rbAtOptions,null, this);

        tvSunday = findViewById(R.id.tvSunday);
        tvMonday = findViewById(R.id.tvMonday);
        tvTuesday = findViewById(R.id.tvTuesday);
        tvWednesday = findViewById(R.id.tvWednesday);
        tvThursday = findViewById(R.id.tvThursday);
        tvFriday = findViewById(R.id.tvFriday);
        tvSaturday = findViewById(R.id.tvSaturday);

        // Nothing below runs without a "selectedDevice" extra, and the Save branch reads
        // homeDevice's type and id.
        if(getIntent() !=null && getIntent().hasExtra("selectedDevice")){
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            if(homeDevice !=null){
                // Device type matching ignores case. NexxPlug gets the on/off panel, NexxAlarm
                // gets the alarm buttons, and every other type gets open/close.
                if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    llScheduleOpenClose.setVisibility(View.GONE);
                    llScheduleOnOff.setVisibility(View.VISIBLE);
                } else if("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType())){
                    // For alarms the generic option block is hidden and the event type comes only
                    // from the alarm buttons.
                    findViewById(R.id.llScheduleOption).setVisibility(View.GONE);
                    llAlarmOptions.setVisibility(View.VISIBLE);
                    // Alarm event codes are given to buttons in layout order, row by row. With two
                    // rows of two, the first button found gets 6, the second 7, the third 8 and
                    // the fourth 10.
                    int eventTypes[] = {6,7,8,10};
                    int k=0;
                    for (int i = 0; i < llAlarmOptions.getChildCount(); i++) {
                        LinearLayout row = (LinearLayout) llAlarmOptions.getChildAt(i);
                        for (int j = 0; j < row.getChildCount(); j++) {
                            RelativeLayout alarmOption = (RelativeLayout)row.getChildAt(j);
                            Button btnOption = (Button) alarmOption.getChildAt(0);
                            btnOption.setOnClickListener(alarmOptionClickListener);
                            // The tag holds the event code that alarmOptionClickListener copies
                            // into scheduleInfo and that updateUI compares to restore the
                            // selection.
                            btnOption.setTag(eventTypes[k]);
                            k++;
                        }
                    }
                } else{
                    llScheduleOpenClose.setVisibility(View.VISIBLE);
                    llScheduleOnOff.setVisibility(View.GONE);
                }

                // A schedule extra switches to edit mode. The stored object replaces the empty
                // scheduleInfo before updateUI reads it, so the views show its values.
                if(getIntent().hasExtra("schedule")){
                    scheduleInfo = (ScheduleInfo)getIntent().getSerializableExtra("schedule");
                    isEditMode = true;
                    isTimeSelected = true;
                    updateUI();
                }
            }
        }
    }

    /**
     * Clears the visual selection of all seven day labels. The Save branch treats any selected
     * label as an enabled day.
     */
    private void deselectDays(){
        tvSunday.setSelected(false);
        tvMonday.setSelected(false);
        tvTuesday.setSelected(false);
        tvWednesday.setSelected(false);
        tvThursday.setSelected(false);
        tvFriday.setSelected(false);
        tvSaturday.setSelected(false);
    }

    /**
     * Sends a finished schedule when the device is online and reports the result. A modal progress
     * dialog and a log row cover the call, and the callback below closes the dialog and saves the
     * log. When offline, only a network error snackbar is shown and nothing is sent.
     */
    private void postSchedule(ScheduleInfo scheduleInfo) {
        if (NetworkUtil.isOnline(this)) {
            // The dialog cannot be cancelled, so the user waits for onFailed or onSuccess to
            // dismiss it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();
            /* Logging */
            startTime = CommonUtils.getLogTIme();

            // Declared final so both callbacks can fill and save the same log row once the
            // response arrives.
            final LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceAddSchedule");
            logTable.setActivityName("ScheduleAdd");
            logTable.setActivityType("NormalTrace");
            // A remark is added only when the device has a nickname; otherwise the row has no
            // remark unless a response branch adds one.
            if(!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                logTable.setRemarks("Integration setting for Device: " + homeDevice.getDeviceNickName());
            }
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            // A timer from DialogUtil is started against the container; onSuccess stops it with
            // dismissTimer.
            DialogUtil.startTimer(this, containerAddSchedule);
            // The device type goes with the schedule, so the client can pick the request for that
            // kind of device.
            DeviceApiClient.postScheduleInfo(scheduleInfo, homeDevice.getDeviceType(), new ApiResponse() {
                @Override
                public void onFailed(Throwable e) {
                    // The whole failure path is wrapped so that an error while logging or showing
                    // the snackbar cannot escape the callback. The log row is still saved after
                    // the catch.
                    try {
                        // The dialog is dismissed only if it exists, the activity is not finishing
                        // and it is still showing; this avoids touching a dialog whose window is
                        // already gone.
                        if (mProgressDialog != null && !isFinishing() && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Only the top stack frame is logged, as class/method:line.
                        StackTraceElement errorLine = e.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", e.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", errorLine.getClassName() + "/" + errorLine.getMethodName() + ":" + errorLine.getLineNumber());
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        // The row's activity type changes from NormalTrace to Exception, so failed
                        // calls can be told apart in the log table.
                        logTable.setActivityType("Exception");
                        String logDateTime = CommonUtils.getLogTIme();
                        logTable.setLogTimeStamp(logDateTime);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        // IOException, the kind raised for network and timeout failures, gets the
                        // "Request time out." remark and the no-network message. Any other
                        // throwable gets the generic message.
                        if (e instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(AddScheduleActivity.this, containerAddSchedule, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(AddScheduleActivity.this, containerAddSchedule, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    logTable.save();
                }

                @Override
                public void onSuccess(Object res) {
                    // Same guarded dismissal as in onFailed, followed by clearing the timer and
                    // any snackbar left from before.
                    if (mProgressDialog != null && !isFinishing() && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    // An unchecked cast. The client is expected to pass a Retrofit Response whose
                    // body is a CommonResponse.
                    Response<CommonResponse> response = (Response<CommonResponse>) res;
                    /* Logging */
                    try {
                        // Log data is filled and saved before the status code is inspected, so a
                        // row exists even if a later branch returns early.
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        String logDateTime = CommonUtils.getLogTIme();
                        logTable.setLogTimeStamp(logDateTime);
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();
                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }
                    // Default message shown when neither the body nor the HTTP status line gives
                    // one.
                    String errMsg = getString(R.string.something_went_wrong);
                    // Branches on the HTTP code. 200 reads the app-level status, 401 ends the
                    // screen, and every other code falls through to the shared error snackbar at
                    // the end.
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                CommonResponse commonResponse = response.body();
                                // Within HTTP 200, status 0 is success and status 1 carries an
                                // error message. Any other status returns with no snackbar.
                                switch (commonResponse.getStatus()) {
                                    case 0:
                                        try {
                                            logTable.save();
                                            DialogUtil.showSuccessSnackBar(AddScheduleActivity.this, containerAddSchedule, commonResponse.getMessage());
                                            // Success closes the screen through DialogUtil's
                                            // delayed finish with false, while the 401 path passes
                                            // true.
                                            DialogUtil.finishActivityTimer(AddScheduleActivity.this,false);
                                        } catch (Exception e) {
                                            LogUtil.displayException("IntegrationResponse save", e);
                                        }
                                        return;
                                    case 1:
                                        // The server's status code and message are recorded. The
                                        // message, if any, replaces the generic text shown below.
                                        logTable.setRemarks("Error code: " + commonResponse.getStatusCode() +", Error message: " +commonResponse.getMessage());
                                        if (!TextUtils.isEmpty(commonResponse.getMessage())) {
                                            errMsg = commonResponse.getMessage();
                                        }
                                        break;
                                    default:
                                        return;
                                }
                            } else {
                                // Reached when the code is 200 but isSuccessful() is false. The
                                // error body is parsed as an IntegrationResponse for its
                                // description, and parse failures leave the generic message.
                                if (response.errorBody() != null) {
                                    try {
                                        Gson gson = new Gson();
                                        IntegrationResponse errRes = gson.fromJson(response.errorBody().string(), IntegrationResponse.class);
                                        if (!TextUtils.isEmpty(errRes.getErrorDescription())) {
                                            errMsg = errRes.getErrorDescription();
                                        }
                                        logTable.setRemarks(errMsg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    errMsg = response.message();
                                }
                            }
                            break;
                        // Unauthorised replies always show the fixed unauthorized string and close
                        // the activity after DialogUtil's timer.
                        case 401:
                            String errorMsg = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                errorMsg = response.message();
                            }
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(AddScheduleActivity.this, containerAddSchedule, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(AddScheduleActivity.this,true);
                            return;
                        default:
                            // For other HTTP codes the status line is logged when present;
                            // otherwise the current errMsg is logged.
                            logTable.setRemarks(TextUtils.isEmpty(response.message()) ? errMsg : response.message());
                            break;
                    }
                    // Shared ending for every error branch that did not return: save the row and
                    // show errMsg.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(AddScheduleActivity.this, containerAddSchedule, errMsg);
                }
            });
        }else{
            // The offline path sends no request and creates no log row.
            DialogUtil.showErrorSnackBar(AddScheduleActivity.this, containerAddSchedule, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Turns the day labels into toggles when true. When false, it clears every selection first and
     * then removes the listeners, so hidden or stale choices cannot reach a later Save.
     */
    private void setClickOnDays(boolean isEnable){
        if(isEnable){
            tvSunday.setOnClickListener(this);
            tvMonday.setOnClickListener(this);
            tvTuesday.setOnClickListener(this);
            tvWednesday.setOnClickListener(this);
            tvThursday.setOnClickListener(this);
            tvFriday.setOnClickListener(this);
            tvSaturday.setOnClickListener(this);
        }else{
            deselectDays();
            tvSunday.setOnClickListener(null);
            tvMonday.setOnClickListener(null);
            tvTuesday.setOnClickListener(null);
            tvWednesday.setOnClickListener(null);
            tvThursday.setOnClickListener(null);
            tvFriday.setOnClickListener(null);
            tvSaturday.setOnClickListener(null);
        }
    }

    /**
     * Opens the date picker at the date already in the text fields, or at today when the day field
     * is blank. Past days cannot be picked.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        Calendar minEndDate = Calendar.getInstance();

        // Only the day field is checked. The month and year fields are parsed too, on the
        // assumption that onDateSet or updateUI filled all three together.
        if (!tvAddDate.getText().toString().trim().isEmpty()) {
            now.set(Calendar.YEAR, Integer.parseInt(tvAddYear.getText().toString()));
            // Calendar months are zero-based, so the shown month "03" becomes index 2.
            now.set(Calendar.MONTH, Integer.parseInt(tvAddMonth.getText().toString()) - 1);
            now.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tvAddDate.getText().toString()));
        }

        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                AddScheduleActivity.this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        // minEndDate is taken now, so the earliest selectable day is the current day.
        dpd.setMinDate(minEndDate);
        dpd.setThemeDark(true);
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Opens a 12-hour time picker starting at the current hour and minute; onTimeSet receives the
     * choice.
     */
    private void showTimePicker() {
        Calendar now = Calendar.getInstance();
        Calendar todaycal = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                AddScheduleActivity.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setThemeDark(true);
        // Seconds are turned off, so onTimeSet's second argument is not used.
        tpd.enableSeconds(false);
        tpd.show(getFragmentManager(), "TimePicker");
    }

    /**
     * Stores the picked day as zero-padded text and builds dateCalender in yyyy-MM-dd order for
     * the Save branch.
     */
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int month, int day) {
        // Single-digit values get a leading zero; day 7 shows as "07".
        tvAddDate.setText(""+((day < 10) ? "0"+day : day+""));
        // The picker reports months from 0, so index 2 is shown as "03".
        month = month + 1;
        tvAddMonth.setText(""+((month < 10) ? "0"+month : month+""));
        tvAddYear.setText(""+year);
        // Clearing dateToday keeps at most one date source filled.
        dateToday = "";
        // Built from the padded fields. Day 7 and month index 2 give the year followed by
        // "-03-07", the yyyy-MM-dd form that the calendar branch of Save parses.
        dateCalender = tvAddYear.getText().toString().trim() + "-" +  tvAddMonth.getText().toString().trim() + "-" +  tvAddDate.getText().toString().trim();
    }

    /**
     * Keeps the picked time in 24-hour form in timeCalender and shows it split into 12-hour hour,
     * minute and AM/PM fields.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        try {
            isTimeSelected= true;
            // Only the minute is padded. Hour 14 and minute 5 give "14:05", and hour 9 gives
            // "9:05", which the HH:mm parser below still accepts.
            String resultTime = hourOfDay + ":" + ((minute < 10) ? "0" + minute : minute + "");
            // Both formatters use the default locale, so the AM/PM marker text follows the device
            // language.
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            String _24HourTime = resultTime;
            String _24HourDt = _24HourTime;
            Date _24HourDate = _24HourSDF.parse(_24HourDt);
            // "14:05" formats as "02:05 PM" in an English locale. Splitting on ":" gives "02" and
            // "05 PM", and the next split on a space gives "05" and "PM".
            String[] hrsAMPM = _12HourSDF.format(_24HourDate).split(":");
            tvAddHour.setText(hrsAMPM[0]);
            String[] minAMPM = hrsAMPM[1].split(" ");
            tvAddMinute.setText(minAMPM[0]);
            tvAddAM.setText(minAMPM[1]);
            // Clearing timeNow makes the Save branch choose timeCalender as the selected time.
            timeNow = "";
            timeCalender = resultTime;
        } catch (ParseException e) {
            LogUtil.displayException("AddScheduleActivity", e);
        }
    }

    /**
     * Handles both radio groups. The date buttons set the three date-mode flags and the matching
     * date strings; the time buttons set timeNow or open the time picker.
     */
    @Override
    public void onRadioButtonClick(int selectedButtonId) {
        switch (selectedButtonId) {
            case R.id.rbAddToday:
                // In edit mode, tapping a date mode other than the stored one is ignored, so a
                // saved schedule keeps its schedule type.
                if(isEditMode && !isTodayDateSelected){
                    return;
                }
                // "Today" and "Now" exclude each other. If Now is already chosen, the tap is
                // undone by unchecking and an alert explains why.
                if(isNowTimeSelected){
                    DialogUtil.showOkButtonDialog(AddScheduleActivity.this,"Ok",getString(R.string.alert),"You can not select same date and time.");
                    rbAddToday.setChecked(false);
                }else{
                    isTodayDateSelected = true;
                    isCalendarDateSelected = false;
                    isRepeatSelected = false;
                    // The current local date in yyyy-MM-dd. Clearing dateCalender and the date
                    // fields leaves today as the only date source.
                    dateToday = CommonUtils.getCurrentDateWithFormat("yyyy-MM-dd");
                    dateCalender = "";
                    tvAddDate.setText("");
                    tvAddMonth.setText("");
                    tvAddYear.setText("");
                    deselectDays();
                    // Day toggles are turned off and cleared, because day selections only count in
                    // repeat mode.
                    setClickOnDays(false);
                }
                break;

            case R.id.rbAddCalender:
                if(isEditMode && !isCalendarDateSelected){
                    return;
                }
                // Both date strings are cleared before the picker opens. Until onDateSet runs,
                // dateCalender stays empty, and Save rejects the calendar mode with the date
                // error.
                isTodayDateSelected = false;
                isCalendarDateSelected = true;
                isRepeatSelected = false;
                deselectDays();
                setClickOnDays(false);
                dateToday = "";
                dateCalender = "";
                showDatePicker();
                break;

            // Repeat mode needs no single date, so the date fields are cleared and the seven day
            // labels become toggles.
            case R.id.rbAddRepeatEvery:
                if(isEditMode && !isRepeatSelected){
                    return;
                }
                isTodayDateSelected = false;
                isCalendarDateSelected = false;
                isRepeatSelected = true;
                dateToday = "";
                dateCalender = "";
                tvAddDate.setText("");
                tvAddMonth.setText("");
                tvAddYear.setText("");
                setClickOnDays(true);
                break;

            case R.id.rbAddNow:
                // The mirror of the Today check: Now cannot be picked while Today is the date
                // mode, and the radio button is unchecked again.
                if(isTodayDateSelected){
                    DialogUtil.showOkButtonDialog(AddScheduleActivity.this,"Ok",getString(R.string.alert),"You can not select same date and time.");
                    rbAddNow.setChecked(false);
                }else{
                    // Now takes the current local time in HH:mm as timeNow and blanks the shown
                    // time fields and timeCalender.
                    isNowTimeSelected = true;
                    isTimeSelected= false;
                    tvAddAM.setText("");
                    tvAddHour.setText("");
                    tvAddMinute.setText("");
                    timeNow = CommonUtils.getCurrentTimeWithFormat("HH:mm");
                    timeCalender = "";
                }
                break;

            // Choosing a custom time clears timeNow and opens the picker. timeCalender keeps its
            // earlier value until onTimeSet replaces it.
            case R.id.rbAddTimer:
                isNowTimeSelected = false;
                isTimeSelected= false;
                timeNow = "";
                showTimePicker();
                break;
        }
    }

    /**
     * Central click handler. It covers close, Save, the rows that forward to radio buttons, the
     * day toggles and the paired action images that record the chosen action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDeviceSettingBack:
                finish();
                break;

            case R.id.tvDeviceSettingSave:
                // An action counts as missing when, for the shown panel, every "deselected" image
                // is still visible, or, for alarms, the event type is still 0. Which of the three
                // tests applies depends on the device type.
                if(("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType()) && (ivScheduleOnDeSelected.getVisibility() == View.VISIBLE && ivScheduleOffDeSelected.getVisibility() ==  View.VISIBLE && ivScheduleDisableDeSelected.getVisibility() == View.VISIBLE)) ||
                        ("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType()) && (scheduleInfo.getEventType()==0)) ||
                        (!"NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType()) && !"NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType()) && (ivScheduleOpenDeSelected.getVisibility() == View.VISIBLE && ivScheduleCloseDeSelected.getVisibility() == View.VISIBLE && ivScheduleDisableDeSelected.getVisibility() == View.VISIBLE))){

                    DialogUtil.showErrorSnackBar(AddScheduleActivity.this,containerAddSchedule,getString(R.string.error_select_schedule_action));
                }else {
                    // The order of checks is action, then date mode, then time; the first one
                    // missing stops Save with its own message.
                    if (!isTodayDateSelected && !isCalendarDateSelected && !isRepeatSelected) {
                        DialogUtil.showErrorSnackBar(AddScheduleActivity.this,containerAddSchedule,getString(R.string.error_select_schedule_date));
                    } else {
                        if (!TextUtils.isEmpty(timeNow) || !TextUtils.isEmpty(timeCalender)) {
                            // Exactly one of the two time strings is expected to be non-empty.
                            // timeNow is preferred, and timeCalender is used when timeNow is
                            // blank.
                            String selectedTime = TextUtils.isEmpty(timeNow) ? timeCalender : timeNow;
                            if (!TextUtils.isEmpty(selectedTime)) {
                                if (isRepeatSelected) {
                                    boolean isDaySelected = false;
                                    // At least one day label must be selected, or the repeat
                                    // schedule is refused before the day list is rebuilt.
                                    if (tvMonday.isSelected() || tvTuesday.isSelected() || tvWednesday.isSelected() || tvThursday.isSelected() || tvFriday.isSelected() || tvSaturday.isSelected() || tvSunday.isSelected()) {
                                        isDaySelected = true;
                                    }
                                    // The selected time is joined to today's local date as
                                    // "MM-dd-yyyy HH:mm" and passed through
                                    // CommonUtils.convertUTC. Only the time after the space is
                                    // kept, so a converted "MM-dd-yyyy 09:30" gives "09:30" for
                                    // every day.
                                    String nowTimeFromLocal = CommonUtils.convertUTC("MM-dd-yyyy HH:mm", "MM-dd-yyyy HH:mm", CommonUtils.getLocalDateTime("MM-dd-yyyy") + " " + selectedTime);
                                    String[] dateTime = nowTimeFromLocal.split(" ");
                                    if (!isDaySelected) {
                                        DialogUtil.showErrorSnackBar(AddScheduleActivity.this,containerAddSchedule,getString(R.string.error_select_schedule_repeat_day));
                                        return;
                                    }
                                    // All seven days go in, enabled or not, Monday first, each
                                    // with the label's tag as its name, the shared converted time
                                    // and its selected flag.
                                    listOfDaysOfWeek.clear();
                                    listOfDaysOfWeek.add(new DaysOfWeek(tvMonday.getTag().toString().trim(), dateTime[1], tvMonday.isSelected()));
                                    listOfDaysOfWeek.add(new DaysOfWeek(tvTuesday.getTag().toString().trim(), dateTime[1], tvTuesday.isSelected()));
                                    listOfDaysOfWeek.add(new DaysOfWeek(tvWednesday.getTag().toString().trim(), dateTime[1], tvWednesday.isSelected()));
                                    listOfDaysOfWeek.add(new DaysOfWeek(tvThursday.getTag().toString().trim(), dateTime[1], tvThursday.isSelected()));
                                    listOfDaysOfWeek.add(new DaysOfWeek(tvFriday.getTag().toString().trim(), dateTime[1], tvFriday.isSelected()));
                                    listOfDaysOfWeek.add(new DaysOfWeek(tvSaturday.getTag().toString().trim(), dateTime[1], tvSaturday.isSelected()));
                                    listOfDaysOfWeek.add(new DaysOfWeek(tvSunday.getTag().toString().trim(), dateTime[1], tvSunday.isSelected()));
                                }

                                // scheduleInfo can be null here if a "schedule" extra held null,
                                // so a fresh object is made before fields are set.
                                if(scheduleInfo==null){
                                    scheduleInfo = new ScheduleInfo();
                                }
                                Calendar cal = Calendar.getInstance();
                                // getDisplayName() with no arguments returns the long
                                // standard-time name of the default zone in the default locale.
                                scheduleInfo.setUserTimeZone(cal.getTimeZone().getDisplayName());
                                scheduleInfo.setDeviceId(homeDevice.getDeviceId());
                                scheduleInfo.setSubmitedOn(CommonUtils.getCurrentLocalDateToUtc());
                                // Alarm schedules already hold their event type from
                                // alarmOptionClickListener, so this mapping runs only for the
                                // other device types.
                                if(!homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                                    // Disable takes priority as -1. Otherwise the visible selected
                                    // image of the shown panel decides: open 1, close 2, on 3, off
                                    // 4.
                                    if(ivScheduleDisableSelected.getVisibility() == View.VISIBLE){
                                        scheduleInfo.setEventType(-1);
                                    }else {
                                        if (llScheduleOpenClose.getVisibility() == View.VISIBLE) {
                                            if (ivScheduleOpenSelected.getVisibility() == View.VISIBLE) {
                                                scheduleInfo.setEventType(1);
                                            }
                                            if (ivScheduleCloseSelected.getVisibility() == View.VISIBLE) {
                                                scheduleInfo.setEventType(2);
                                            }
                                        }
                                        if (llScheduleOnOff.getVisibility() == View.VISIBLE) {
                                            if (ivScheduleOnSelected.getVisibility() == View.VISIBLE) {
                                                scheduleInfo.setEventType(3);
                                            }
                                            if (ivScheduleOffSelected.getVisibility() == View.VISIBLE) {
                                                scheduleInfo.setEventType(4);
                                            }
                                        }
                                    }
                                }

                                // The three date branches each set their own schedule type: today
                                // 1003, calendar 1002, repeat 1001. Because the flags exclude each
                                // other, only one of these branches runs.
                                if (isTodayDateSelected) {
                                    scheduleInfo.setScheduleType(1003);
                                    // The same local-date-plus-time conversion as the repeat
                                    // branch; only the converted time part is sent as the today
                                    // value.
                                    String nowTimeFromLocal = CommonUtils.convertUTC("MM-dd-yyyy HH:mm", "MM-dd-yyyy HH:mm", CommonUtils.getLocalDateTime("MM-dd-yyyy") + " " + selectedTime);
                                    String[] dateTime = nowTimeFromLocal.split(" ");
                                    scheduleInfo.setToday(dateTime[1]);
                                    // An empty calendar date and an empty day list replace any
                                    // values left over from a schedule loaded for editing.
                                    scheduleInfo.setCalendarDate(new CalendarDate());
                                    scheduleInfo.setDaysOfWeek(new ArrayList<DaysOfWeek>());
                                }

                                if (isCalendarDateSelected) {
                                    // Calendar mode can be chosen without completing the picker,
                                    // so an empty dateCalender is reported here as a missing date.
                                    if (TextUtils.isEmpty(dateCalender)) {
                                        DialogUtil.showErrorSnackBar(AddScheduleActivity.this,containerAddSchedule,getString(R.string.error_select_schedule_date));
                                        return;
                                    }
                                    scheduleInfo.setScheduleType(1002);
                                    CalendarDate calendarDate = new CalendarDate();
                                    // Joins the yyyy-MM-dd date from onDateSet or updateUI with
                                    // the HH:mm time, for example "yyyy-03-07 14:05".
                                    String nowTimeFromLocal =  dateCalender + " " + selectedTime;
                                    // The joined value is converted twice: once keeping only the
                                    // date as yyyy-MM-dd, and once as "MM-dd-yyyy HH:mm", from
                                    // which only the time after the space is taken.
                                    calendarDate.setScheduleDate(CommonUtils.convertUTC("yyyy-MM-dd HH:mm", "yyyy-MM-dd", nowTimeFromLocal));
                                    String []dateTime = CommonUtils.convertUTC("yyyy-MM-dd HH:mm", "MM-dd-yyyy HH:mm", nowTimeFromLocal).split(" ");
                                    calendarDate.setScheduleTime(dateTime[1]);
                                    scheduleInfo.setCalendarDate(calendarDate);

                                }

                                if (isRepeatSelected) {
                                    scheduleInfo.setScheduleType(1001);
                                    scheduleInfo.setDaysOfWeek(listOfDaysOfWeek);
                                }

                                // isScheduleActionSelected is checked again here, because the
                                // visibility test at the top does not see a selection that was
                                // tapped and then cleared in the same way.
                                if (isScheduleActionSelected) {
                                    LogUtil.displayErrorLog("scheduleInfo", scheduleInfo.toString());
                                    postSchedule(scheduleInfo);
                                } else {
                                    DialogUtil.showErrorSnackBar(AddScheduleActivity.this, containerAddSchedule, getString(R.string.error_select_schedule_action));
                                }
                            } else {
                                DialogUtil.showErrorSnackBar(AddScheduleActivity.this,containerAddSchedule,getString(R.string.error_select_schedule_time));
                            }
                        }else{
                            DialogUtil.showErrorSnackBar(AddScheduleActivity.this,containerAddSchedule,getString(R.string.error_select_schedule_time));
                        }
                    }
                }
                break;

            case R.id.rlAddCalender:
                // Row taps follow the same edit-mode rule as onRadioButtonClick, then forward to
                // the radio button through performClick so the group runs its own handling.
                if(isEditMode && !isCalendarDateSelected){
                    return;
                }
                rbAddCalender.performClick();
                break;

            case R.id.rlToday:
                if(isEditMode && !isTodayDateSelected){
                    return;
                }
                rbAddToday.performClick();
                break;

            case R.id.rlRepeatEvery:
                if(isEditMode && !isRepeatSelected){
                    return;
                }
                rbAddRepeatEvery.performClick();
                break;

            // The time rows have no edit-mode guard; they forward to Now or to the custom-time
            // picker.
            case R.id.rlAtToday:
                rbAddNow.performClick();
                break;

            case R.id.rlAddScheduleTime:
                rbAddTimer.performClick();
                break;

            // Day labels toggle their own selection
            case R.id.tvSunday:
                // The day labels respond only while setClickOnDays(true) has attached this
                // listener, which happens in repeat mode.
                tvSunday.setSelected(!tvSunday.isSelected());
                break;

            case R.id.tvMonday:
                tvMonday.setSelected(!tvMonday.isSelected());
                break;

            case R.id.tvTuesday:
                tvTuesday.setSelected(!tvTuesday.isSelected());
                break;

            case R.id.tvWednesday:
                tvWednesday.setSelected(!tvWednesday.isSelected());
                break;

            case R.id.tvThursday:
                tvThursday.setSelected(!tvThursday.isSelected());
                break;

            case R.id.tvFriday:
                tvFriday.setSelected(!tvFriday.isSelected());
                break;

            case R.id.tvSaturday:
                tvSaturday.setSelected(!tvSaturday.isSelected());
                break;
                
            // Tapping an already selected action clears it: both open and close show their
            // deselected images, and isScheduleActionSelected becomes false.
            case R.id.ivScheduleOpenSelected:
                isScheduleActionSelected = false;
                ivScheduleOpenSelected.setVisibility(View.GONE);
                ivScheduleOpenDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseSelected.setVisibility(View.GONE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            // Selecting open shows its selected image and forces close back to deselected, so only
            // one open/close action is visible as chosen.
            case R.id.ivScheduleOpenDeSelected:
                isScheduleActionSelected = true;
                ivScheduleOpenSelected.setVisibility(View.VISIBLE);
                ivScheduleOpenDeSelected.setVisibility(View.GONE);
                ivScheduleCloseDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseSelected.setVisibility(View.GONE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            // Selecting close is the mirror of selecting open.
            case R.id.ivScheduleCloseDeSelected:
                isScheduleActionSelected = true;
                ivScheduleOpenSelected.setVisibility(View.GONE);
                ivScheduleOpenDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseDeSelected.setVisibility(View.GONE);
                ivScheduleCloseSelected.setVisibility(View.VISIBLE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            case R.id.ivScheduleCloseSelected:
                isScheduleActionSelected = false;
                ivScheduleOpenSelected.setVisibility(View.GONE);
                ivScheduleOpenDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseSelected.setVisibility(View.GONE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            // The on/off images follow the same toggle rules as open/close: a second tap on the
            // selected image clears the choice, and selecting one deselects the other.
            case R.id.ivScheduleOnSelected:
                isScheduleActionSelected = false;
                ivScheduleOnSelected.setVisibility(View.GONE);
                ivScheduleOnDeSelected.setVisibility(View.VISIBLE);
                ivScheduleOffDeSelected.setVisibility(View.VISIBLE);
                ivScheduleOffSelected.setVisibility(View.GONE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            case R.id.ivScheduleOnDeSelected:
                isScheduleActionSelected = true;
                ivScheduleOnSelected.setVisibility(View.VISIBLE);
                ivScheduleOnDeSelected.setVisibility(View.GONE);
                ivScheduleOffDeSelected.setVisibility(View.VISIBLE);
                ivScheduleOffSelected.setVisibility(View.GONE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            case R.id.ivScheduleOffDeSelected:
                isScheduleActionSelected = true;
                ivScheduleOnSelected.setVisibility(View.GONE);
                ivScheduleOnDeSelected.setVisibility(View.VISIBLE);
                ivScheduleOffDeSelected.setVisibility(View.GONE);
                ivScheduleOffSelected.setVisibility(View.VISIBLE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            case R.id.ivScheduleOffSelected:
                isScheduleActionSelected = false;
                ivScheduleOnSelected.setVisibility(View.GONE);
                ivScheduleOnDeSelected.setVisibility(View.VISIBLE);
                ivScheduleOffDeSelected.setVisibility(View.VISIBLE);
                ivScheduleOffSelected.setVisibility(View.GONE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.GONE);
                break;

            // Both disable images lead here and select disable: open and close return to
            // deselected and only the disable-selected image stays visible.
            case R.id.ivScheduleDisableDeSelected:
            case R.id.ivScheduleDisableSelected:
                isScheduleActionSelected = true;
                ivScheduleOpenSelected.setVisibility(View.GONE);
                ivScheduleOpenDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseDeSelected.setVisibility(View.VISIBLE);
                ivScheduleCloseSelected.setVisibility(View.GONE);
                ivScheduleDisableDeSelected.setVisibility(View.GONE);
                ivScheduleDisableSelected.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Copies a stored schedule into the views for edit mode. The event type restores the action
     * images or alarm button. The schedule type restores the date mode, disables the other two
     * date buttons and fills the time, days or date from the stored values.
     */
    private void updateUI() {
        if (scheduleInfo != null) {
            // The action panel chosen here must match onCreate's device-type choice, because the
            // Save branch reads the panel visibility again.
            if(!TextUtils.isEmpty(homeDevice.getDeviceType())){
                if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    llScheduleOpenClose.setVisibility(View.GONE);
                    llScheduleOnOff.setVisibility(View.VISIBLE);
                    // Event types 3 and 4 restore the on or off selection. Any other value leaves
                    // the images as the layout defines them, and isScheduleActionSelected stays
                    // false.
                    switch (scheduleInfo.getEventType()) {
                        case 3:
                            isScheduleActionSelected = true;
                            ivScheduleOnSelected.setVisibility(View.VISIBLE);
                            ivScheduleOnDeSelected.setVisibility(View.GONE);
                            ivScheduleOffDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleOffSelected.setVisibility(View.GONE);
                            ivScheduleDisableDeSelected.setVisibility(View.GONE);
                            ivScheduleDisableSelected.setVisibility(View.GONE);
                            break;

                        case 4:
                            isScheduleActionSelected = true;
                            ivScheduleOnSelected.setVisibility(View.GONE);
                            ivScheduleOnDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleOffDeSelected.setVisibility(View.GONE);
                            ivScheduleOffSelected.setVisibility(View.VISIBLE);
                            ivScheduleDisableDeSelected.setVisibility(View.GONE);
                            ivScheduleDisableSelected.setVisibility(View.GONE);
                            break;

                        case -1:
                            isScheduleActionSelected = true;
                            ivScheduleOnSelected.setVisibility(View.GONE);
                            ivScheduleOnDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleOffDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleOffSelected.setVisibility(View.GONE);
                            ivScheduleDisableDeSelected.setVisibility(View.GONE);
                            ivScheduleDisableSelected.setVisibility(View.GONE);
                            break;
                    }

                } else if(homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                    // Alarm buttons were tagged in onCreate. The button whose tag equals the
                    // stored event type gets the selected drawable and counts as a chosen action.
                    for (int i = 0; i < llAlarmOptions.getChildCount(); i++) {
                        LinearLayout row = (LinearLayout) llAlarmOptions.getChildAt(i);
                        for (int j = 0; j < row.getChildCount(); j++) {
                            RelativeLayout alarmOption = (RelativeLayout)row.getChildAt(j);
                            Button btnOption = (Button) alarmOption.getChildAt(0);
                            btnOption.setOnClickListener(alarmOptionClickListener);
                            // The cast to int relies on onCreate having run first and set an
                            // Integer tag on every alarm button.
                            int tag = (int)btnOption.getTag();
                            if (scheduleInfo.getEventType() == tag) {
                                isScheduleActionSelected = true;
                                btnOption.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.select_blue,null), null, null, null);
                            }
                        }
                    }
                } else if ("NexxGarage".equalsIgnoreCase(homeDevice.getDeviceType()) || "NexxGate".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    // Only NexxGarage and NexxGate restore the open/close images here. Other
                    // non-plug, non-alarm types keep the open/close panel from onCreate with no
                    // restored selection.
                    llScheduleOpenClose.setVisibility(View.VISIBLE);
                    llScheduleOnOff.setVisibility(View.GONE);
                    switch (scheduleInfo.getEventType()) {
                        case 1:
                            isScheduleActionSelected = true;
                            ivScheduleOpenSelected.setVisibility(View.VISIBLE);
                            ivScheduleOpenDeSelected.setVisibility(View.GONE);
                            ivScheduleCloseDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleCloseSelected.setVisibility(View.GONE);
                            ivScheduleDisableDeSelected.setVisibility(View.GONE);
                            ivScheduleDisableSelected.setVisibility(View.GONE);
                            break;

                        case 2:
                            isScheduleActionSelected = true;
                            ivScheduleOpenSelected.setVisibility(View.GONE);
                            ivScheduleOpenDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleCloseDeSelected.setVisibility(View.GONE);
                            ivScheduleCloseSelected.setVisibility(View.VISIBLE);
                            ivScheduleDisableDeSelected.setVisibility(View.GONE);
                            ivScheduleDisableSelected.setVisibility(View.GONE);
                            break;

                        case -1:
                            isScheduleActionSelected = true;
                            ivScheduleOpenSelected.setVisibility(View.GONE);
                            ivScheduleOpenDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleCloseDeSelected.setVisibility(View.VISIBLE);
                            ivScheduleCloseSelected.setVisibility(View.GONE);
                            ivScheduleDisableDeSelected.setVisibility(View.GONE);
                            ivScheduleDisableSelected.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // Schedule types match the Save branch: 1003 today, 1001 repeat, 1002 calendar. An
            // unknown type leaves every date flag false, and Save then asks for a date.
            switch (scheduleInfo.getScheduleType()) {
                case 1003:
                    isTodayDateSelected = true;
                    isRepeatSelected = false;
                    isCalendarDateSelected = false;
                    // The listener is removed around setSelectedRadioButton so the programmatic
                    // selection does not re-enter onRadioButtonClick, which would clear dates or
                    // open a picker.
                    rgOn.setOnCustomRadioButtonClickListener(null);
                    rgOn.setSelectedRadioButton(rbAddToday);
                    rgOn.setOnCustomRadioButtonClickListener(this);
                    // The other date modes are disabled, so an edited schedule keeps its type;
                    // this matches the edit-mode guards in the click handlers.
                    rgOn.setDisableButton(rbAddCalender);
                    rgOn.setDisableButton(rbAddRepeatEvery);
                    if (!TextUtils.isEmpty(scheduleInfo.getToday())) {
                        try {
                            // The activity timestamp is split on spaces into date, time and AM/PM
                            // marker. "02:05 PM" after the date gives hour "02", minute "05" and
                            // marker "PM".
                            String[] dateTime = scheduleInfo.getActivityTimeStamp().split(" ");
                            String[] tt = dateTime[1].split(":");
                            if (tt != null && tt.length > 0) {
                                tvAddHour.setText(tt[0]);
                                if (!TextUtils.isEmpty(tt[1])) {
                                    tvAddMinute.setText(tt[1]);
                                    tvAddAM.setText(dateTime[2]);
                                    // The stored today time is converted back to local HH:mm.
                                    // Saving without picking a new time therefore sends this value
                                    // through the same conversion again.
                                    timeCalender = CommonUtils.convertUTCToLocal("HH:mm", "HH:mm", scheduleInfo.getToday());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Marks the custom-time option as chosen without opening the picker, again
                        // with the listener removed during the change.
                        rgAt.setOnCustomRadioButtonClickListener(null);
                        rgAt.setSelectedRadioButton(rbAddTimer);
                        rgAt.setOnCustomRadioButtonClickListener(this);
                    }
                    break;

                case 1001:
                    isTodayDateSelected = false;
                    isRepeatSelected = true;
                    isCalendarDateSelected = false;
                    rgOn.setDisableButton(rbAddCalender);
                    rgOn.setDisableButton(rbAddToday);
                    rgOn.setOnCustomRadioButtonClickListener(null);
                    rgOn.setSelectedRadioButton(rbAddRepeatEvery);
                    rgOn.setOnCustomRadioButtonClickListener(this);
                    // Repeat details are restored only when the stored list has at least one day;
                    // the first day's time stands for all of them, since Save gives every day the
                    // same time.
                    if (scheduleInfo.getDaysOfWeek() != null && scheduleInfo.getDaysOfWeek().size() > 0) {
                        ArrayList<DaysOfWeek> listOfDaysOfWeeks = new ArrayList<>();
                        listOfDaysOfWeeks.addAll(scheduleInfo.getDaysOfWeek());
                        if (!TextUtils.isEmpty(listOfDaysOfWeeks.get(0).getScheduleTime())) {
                            try {
                                String[] dateTime = scheduleInfo.getActivityTimeStamp().split(" ");
                                // The first day's stored time, converted to local HH:mm, becomes
                                // timeCalender, which Save reads when timeNow is blank.
                                timeCalender = CommonUtils.convertUTCToLocal("HH:mm", "HH:mm", listOfDaysOfWeeks.get(0).getScheduleTime());
                                String[] _24HourTimeArray = dateTime[1].split(":");
                                if (_24HourTimeArray != null && _24HourTimeArray.length > 0) {
                                    tvAddHour.setText(_24HourTimeArray[0]);
                                    tvAddAM.setText(dateTime[2]);
                                    if (!TextUtils.isEmpty(_24HourTimeArray[1])) {
                                        tvAddMinute.setText(_24HourTimeArray[1]);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            rgAt.setOnCustomRadioButtonClickListener(null);
                            rgAt.setSelectedRadioButton(rbAddTimer);
                            rgAt.setOnCustomRadioButtonClickListener(this);
                        }

                        // Each stored day name selects or clears the matching label; names outside
                        // the seven English day names are ignored. The labels stay unclickable
                        // until the repeat row is tapped again.
                        for (int i = 0; i < listOfDaysOfWeeks.size(); i++) {
                            DaysOfWeek daysOfWeek = listOfDaysOfWeeks.get(i);
                            switch (daysOfWeek.getDayName()) {
                                case "Sunday":
                                    tvSunday.setSelected(daysOfWeek.isIsEnabled());
                                    break;

                                case "Monday":
                                    tvMonday.setSelected(daysOfWeek.isIsEnabled());
                                    break;

                                case "Tuesday":
                                    tvTuesday.setSelected(daysOfWeek.isIsEnabled());
                                    break;

                                case "Wednesday":
                                    tvWednesday.setSelected(daysOfWeek.isIsEnabled());
                                    break;

                                case "Thursday":
                                    tvThursday.setSelected(daysOfWeek.isIsEnabled());
                                    break;

                                case "Friday":
                                    tvFriday.setSelected(daysOfWeek.isIsEnabled());
                                    break;

                                case "Saturday":
                                    tvSaturday.setSelected(daysOfWeek.isIsEnabled());
                                    break;
                            }
                        }
                    }
                    break;

                // Calendar schedules restore the shown time from the activity timestamp and the
                // shown date from its M/d/yyyy part, and rebuild dateCalender in yyyy-MM-dd form
                // for Save.
                case 1002:
                    rgOn.setOnCustomRadioButtonClickListener(null);
                    rgOn.setSelectedRadioButton(rbAddCalender);
                    rgOn.setOnCustomRadioButtonClickListener(this);
                    isTodayDateSelected = false;
                    isRepeatSelected = false;
                    isCalendarDateSelected = true;
                    rgOn.setDisableButton(rbAddToday);
                    rgOn.setDisableButton(rbAddRepeatEvery);
                    if (scheduleInfo.getCalendarDate() != null) {
                        if (!TextUtils.isEmpty(scheduleInfo.getCalendarDate().getScheduleTime())) {
                            try {
                                String[] dateTime = scheduleInfo.getActivityTimeStamp().split(" ");
                                // timeCalender first takes the stored time as is. When a stored
                                // date exists, the block below replaces it with the local
                                // conversion.
                                timeCalender = scheduleInfo.getCalendarDate().getScheduleTime();
                                String[] _24HourTimeArray = dateTime[1].split(":");
                                if (_24HourTimeArray != null && _24HourTimeArray.length > 0) {
                                    tvAddHour.setText(_24HourTimeArray[0]);
                                    if (!TextUtils.isEmpty(_24HourTimeArray[1])) {
                                        tvAddMinute.setText(_24HourTimeArray[1]);
                                        tvAddAM.setText(dateTime[2]);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            rgAt.setOnCustomRadioButtonClickListener(null);
                            rgAt.setSelectedRadioButton(rbAddTimer);
                            rgAt.setOnCustomRadioButtonClickListener(this);
                        }
                        if (!TextUtils.isEmpty(scheduleInfo.getCalendarDate().getScheduleDate())) {
                            try {
                                // Date and time are joined so the conversion can move the date
                                // across midnight together with the time.
                                String dt = scheduleInfo.getCalendarDate().getScheduleDate() + " " + scheduleInfo.getCalendarDate().getScheduleTime();
                                // The converted date comes back in month-day-year order and is
                                // split on "-" below to rebuild dateCalender.
                                String dateDayHour = CommonUtils.convertUTCToLocal("yyyy-MM-dd HH:mm", "MM-dd-yyy", dt);
                                timeCalender = CommonUtils.convertUTCToLocal("HH:mm", "HH:mm", scheduleInfo.getCalendarDate().getScheduleTime());
                                String[] dateDayYear = dateDayHour.split("-");
                                // The date part of the activity timestamp is split on "/" as
                                // month, day and year. A value such as "3/7/<year>" fills the
                                // fields with "03", "07" and the year.
                                String[] Month_Day_Year = scheduleInfo.getActivityTimeStamp().split(" ")[0].split("/");
                                if (Month_Day_Year != null && Month_Day_Year.length > 0) {
                                    // Months and days below 10 get a leading zero, so "3" shows as
                                    // "03", matching the padding used by onDateSet.
                                    tvAddMonth.setText(TextUtils.isEmpty(Month_Day_Year[0])?"":(""+((Integer.parseInt(Month_Day_Year[0]) < 10) ? "0" + Integer.parseInt(Month_Day_Year[0]) : Integer.parseInt(Month_Day_Year[0]))));
                                    tvAddYear.setText(TextUtils.isEmpty(Month_Day_Year[2])?"":Month_Day_Year[2]);
                                    tvAddDate.setText(TextUtils.isEmpty(Month_Day_Year[1])?"":(""+((Integer.parseInt(Month_Day_Year[1]) < 10) ? "0" + Integer.parseInt(Month_Day_Year[1]) : Integer.parseInt(Month_Day_Year[1]))));
                                }
                                // Reorders the month-day-year parts into year-month-day, the form
                                // onDateSet writes, so Save can send the stored date without a new
                                // pick.
                                dateCalender =dateDayYear[2] + "-" +  ((Integer.parseInt(dateDayYear[0]) < 10)?"0"+dateDayYear[0]:dateDayYear[0]) + "-" +  ((Integer.parseInt(dateDayYear[1]) < 10)?"0"+dateDayYear[1]:dateDayYear[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shared by every alarm button. A tap clears all the buttons' marks, then marks the tapped one
     * and stores its tag as the event type, so exactly one alarm action appears chosen.
     */
    View.OnClickListener alarmOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Walks the same row-by-row layout that onCreate tagged and resets each button to the
            // deselected drawable before the tapped one is marked.
            for (int i = 0; i < llAlarmOptions.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) llAlarmOptions.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    RelativeLayout alarmOption = (RelativeLayout)row.getChildAt(j);
                    Button btnOption = (Button) alarmOption.getChildAt(0);
                    btnOption.setOnClickListener(alarmOptionClickListener);
                    btnOption.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.deselect_dot,null), null, null, null);
                }
            }
            isScheduleActionSelected = true;
            // The tag is one of the event codes given in onCreate, so the chosen button's code
            // goes straight into scheduleInfo. This also lifts the event type above the 0 that
            // Save treats as no alarm action.
            int tag = (int)view.getTag();
            scheduleInfo.setEventType(tag);
            Button b = (Button)view;
            b.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.select_blue,null), null, null, null);
        }
    };
}
