/*
 * Serves as the one click listener for an array of RadioButtons. createRadioGroup installs it on
 * each button, and both clicks and setSelectedRadioButton go through onClick, which checks only
 * the given button and then reports its id. The array is set only by createRadioGroup, so onClick
 * or setSelectedRadioButton before that call would hit a null array.
 */
package com.dranetix.nexxhome.customwidget;

import android.view.View;
import android.widget.RadioButton;

/**
 * Keeps radio buttons that sit in different layouts acting as one group: tapping one checks it,
 * unchecks the others and reports the tapped button's id to the listener. A disabled button stays
 * unchecked and cannot be tapped.
 */
public class CustomRadioGroup implements View.OnClickListener {

    /**
     * Told which button of the group was tapped.
     */
    public interface OnCustomRadioButtonClickListener {
        void onRadioButtonClick(int selectedButtonId);
    }

    private RadioButton[] radioButtons;
    private OnCustomRadioButtonClickListener listener;

    /**
     * Groups the given buttons. selectedButton, when not null, is checked at the start without
     * telling the listener.
     */
    public void createRadioGroup(RadioButton[] radioButtons, RadioButton selectedButton,
                                 OnCustomRadioButtonClickListener listener) {
        this.radioButtons = radioButtons;
        this.listener = listener;
        for (RadioButton radioButton : radioButtons) {
            // Replaces any click listener the button had before.
            radioButton.setOnClickListener(this);
        }
        if (selectedButton != null) {
            // Uses check instead of onClick, so the listener is not told at setup.
            check(selectedButton);
        }
    }

    public void setOnCustomRadioButtonClickListener(OnCustomRadioButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the given button and unchecks the others, telling the listener as a tap would.
     */
    public void setSelectedRadioButton(RadioButton radioButton) {
        onClick(radioButton);
    }

    public void setDisableButton(RadioButton radioButton) {
        // Only this button changes; the group still lists it, so check or setSelectedRadioButton
        // with it would check it again.
        radioButton.setChecked(false);
        radioButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // The cast requires a RadioButton. A RadioButton outside the group leaves every grouped
        // button unchecked.
        check((RadioButton) view);
        if (listener != null) {
            listener.onRadioButtonClick(view.getId());
        }
    }

    private void check(RadioButton selected) {
        for (RadioButton radioButton : radioButtons) {
            // Compared by reference, so exactly the selected button ends up checked. For example,
            // buttons A, B and C with B selected end as false, true and false.
            radioButton.setChecked(radioButton == selected);
        }
    }
}
