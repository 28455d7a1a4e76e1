/*
 * Time picker dialog whose minute spinner steps by TIME_PICKER_INTERVAL minutes. The spinner is
 * reconfigured once the dialog is attached, and on OK the picker position is converted back into
 * minutes. The caller's listener is kept here and called from onClick, not by the base class.
 */
package com.dranetix.nexxhome.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    /**
     * Minute step; at 1 the spinner shows all 60 minutes and every scaling below leaves values
     * unchanged.
     */
    private static final int TIME_PICKER_INTERVAL = 1;
    private TimePicker mTimePicker;
    private final TimePickerDialog.OnTimeSetListener mTimeSetListener;

    public CustomTimePickerDialog(Context context,
                                  OnTimeSetListener listener,
                                  int hourOfDay, int minute, boolean is24HourView) {
        // A null listener goes to super so that only onClick below reports the time, and the
        // starting minute is converted into a spinner index.
        super(context, TimePickerDialog.THEME_HOLO_LIGHT,
                null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // The framework's own picker views are found by resource name. If either lookup fails,
            // the exception is printed and the default spinner remains.
            mTimePicker = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
            NumberPicker minuteSpinner = ((NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android")));
            minuteSpinner.setMinValue(0);
            // Gives index range 0 to 59 at interval 1; an interval of 15 would give 0 to 3,
            // labelled 00, 15, 30 and 45.
            minuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            minuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    // Spinner index times the interval gives the minute; at interval 1, index 7 is
                    // minute 7.
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(),
                            mTimePicker.getMinute() * TIME_PICKER_INTERVAL);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void updateTime(int hourOfDay, int minutes) {
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minutes / TIME_PICKER_INTERVAL);
    }
}
