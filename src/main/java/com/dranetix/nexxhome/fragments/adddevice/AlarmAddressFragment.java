/*
 * Collects the alarm panel codes for a device being added, in one or two steps. onResume reads the
 * host activity's alarmModel and sets the starting step from its brand code. When the code
 * contains "HON" the keypad-address step is shown first; otherwise the master-code step is shown
 * directly. The Next button moves from the keypad step to the master-code step. On a valid master
 * code it writes the values into the shared model and the activity's PostDevice, then reports both
 * to the host listener. setupInstruction makes the instruction text a tappable link to whichever
 * help page is stored in the view's tag.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.adddevice.AddDeviceActivity;
import com.dranetix.nexxhome.fragments.BaseFragment;
import com.dranetix.nexxhome.models.AlarmModel;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;

public class AlarmAddressFragment extends BaseFragment {
    private View rootView;
    private EditText mEditTextMaster, mEditTextKeypad;
    private LinearLayout llKeypadAddress, llAlarmAddress;
    private TextView textViewTitle, tvCodeInstruction;

    /**
     * Help page addresses; onResume and the Next handler put one of them into tvCodeInstruction's
     * tag to choose the page the instruction link opens.
     */
    private final String masterCodeInstructionHon = "https://vendor.example/pages/videos-nxal-100#honeywell-reset";
    private final String masterCodeInstructionDsc = "https://vendor.example/pages/videos-nxal-100#dsc-reset";
    private final String keypadCodeInstruction = "https://vendor.example/pages/videos-nxal-100#honeywell-keypad-address";


    /**
     * Set in onAttach only when the host context implements the interface.
     */
    OnAlarmAddressSelectionListener addressSelectionListener;
    /**
     * Same object as the host activity's alarmModel field, taken in onResume, so the keypad
     * number, master code and installer code set here are visible to the activity.
     */
    AlarmModel alarmModel;

    /**
     * Shows the text underlined, keeping the existing paint flags. The click reads the tag at
     * click time, so the page opened is whichever URL was last stored in the tag, not the one
     * present when this ran.
     */
    private void setupInstruction(String text) {
        int sdk = Build.VERSION.SDK_INT;

        tvCodeInstruction.setText(text);
        tvCodeInstruction.setPaintFlags(tvCodeInstruction.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCodeInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openWeb(getActivity(), String.valueOf(tvCodeInstruction.getTag()), "Instruction");

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Next button's action depends on which step panel is visible: keypad step first,
        // master-code step otherwise.
        rootView.findViewById(R.id.btnNext)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (llKeypadAddress.getVisibility() == View.VISIBLE) {
                            // Any non-empty keypad text is accepted; empty input only shows an
                            // alert and stays on this step.
                            if (!TextUtils.isEmpty(mEditTextKeypad.getText().toString())) {
                                alarmModel.setKeypadNumber(mEditTextKeypad.getText().toString());


                                // Switches to the master-code step and points the instruction link
                                // at the first master-code help page.
                                llKeypadAddress.setVisibility(View.GONE);
                                llAlarmAddress.setVisibility(View.VISIBLE);
                                textViewTitle.setText("Enter the alarm address");
                                tvCodeInstruction.setTag(masterCodeInstructionHon);
                                setupInstruction(getString(R.string.master_code_instrucion));
                                mEditTextMaster.requestFocus();

                                CommonUtils.showSoftKeyboard(getActivity(), mEditTextMaster);
                            } else {
                                DialogUtil.showOkButtonDialog(getContext(), "Ok", "Alert!", "Please enter keypad number.");
                            }
                        } else {
                            // The length must be exactly 4 characters: "1234" passes, while "123"
                            // or "12345" show the alert instead.
                            if (mEditTextMaster.getText().toString().length() == 4) {
                                if (getActivity() != null) {
                                    // Hides the soft keyboard before handing off, only while the
                                    // fragment is attached to an activity.
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null)
                                        imm.hideSoftInputFromWindow(mEditTextMaster.getWindowToken(), 0);
                                }

                                alarmModel.setMasterCode(mEditTextMaster.getText().toString());
                                ((AddDeviceActivity) getActivity()).getPostDevice().setAlarmModel(alarmModel.getModelId() + "");
                                addressSelectionListener.onAlarmAddressSelected(alarmModel, ((AddDeviceActivity) getActivity()).getPostDevice());
                            } else {
                                DialogUtil.showOkButtonDialog(getContext(), "Ok", "Alert!", "Please enter 4 digits master code.");
                            }
                        }
                    }
                });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves addressSelectionListener unset.
        if (context instanceof OnAlarmAddressSelectionListener) {
            addressSelectionListener = (OnAlarmAddressSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_alarm_address, container, false);
        // Views are cached here because onResume and the Next handler use them; the lifecycle runs
        // this before both.
        llKeypadAddress = rootView.findViewById(R.id.llKeypadAddress);
        llAlarmAddress = rootView.findViewById(R.id.llAlarmAddress);
        mEditTextMaster = rootView.findViewById(R.id.edtMasterCode);
        mEditTextKeypad = rootView.findViewById(R.id.edtKeypadCode);
        textViewTitle = rootView.findViewById(R.id.lblAddressTitle);
        tvCodeInstruction = rootView.findViewById(R.id.codeInstruction);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Re-read on every resume, so each return to this fragment resets the panels to the
            // brand's starting step.
            alarmModel = ((AddDeviceActivity) getActivity()).alarmModel;
            if (alarmModel != null) {
                // Brand codes containing "HON" need the keypad address first; all other brands go
                // straight to the master code.
                if (alarmModel.getBrandCode().contains("HON")) {
                    llKeypadAddress.setVisibility(View.VISIBLE);
                    llAlarmAddress.setVisibility(View.GONE);
                    // Each branch stores its own fixed installer code on the shared model.
                    alarmModel.setInstallerCode("4112");
                    textViewTitle.setText("Enter the keypad address");
                    tvCodeInstruction.setTag(keypadCodeInstruction);
                    mEditTextKeypad.requestFocus();
                    CommonUtils.showSoftKeyboard(getActivity(), mEditTextKeypad);
                    setupInstruction(getString(R.string.keypad_code_instrucion));
                } else {
                    llKeypadAddress.setVisibility(View.GONE);
                    llAlarmAddress.setVisibility(View.VISIBLE);
                    alarmModel.setInstallerCode("5555");
                    // This branch tags the second master-code help page, unlike the Next handler's
                    // switch, which uses the first.
                    tvCodeInstruction.setTag(masterCodeInstructionDsc);
                    mEditTextMaster.requestFocus();
                    textViewTitle.setText("Enter the alarm address");
                    setupInstruction(getString(R.string.master_code_instrucion));
                    CommonUtils.showSoftKeyboard(getActivity(), mEditTextMaster);


                }
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class.
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Implemented by the hosting activity to receive the entered alarm
     * address together with the device being added.
     */
    public interface OnAlarmAddressSelectionListener {
        /**
         * Receives the model holding the entered codes and the host activity's PostDevice, with
         * its alarm model id already set.
         */
        public void onAlarmAddressSelected(AlarmModel alarm, PostDevice postDevice);
    }
}
