/*
 * Lets the user pick an alarm brand and then a model from the list fetched from the device API.
 * getAlarmModelTypes runs once the views are set up and fills listAlarmAll. It then derives
 * listAlarmBrand, which holds one entry per distinct brand name after a placeholder at index 0.
 * Choosing a brand filters listAlarmAll by brand code into listAlarmModel, again led by a
 * placeholder, and notifyModel rebuilds the model spinner from it. Choosing a real model stores
 * selectedMode, and Next passes it to the host listener with a null PostDevice. Touch listeners
 * stop the model spinner from opening before a brand is chosen, and make an empty brand spinner
 * fetch again instead of opening.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.fragments.BaseFragment;
import com.dranetix.nexxhome.models.AlarmModel;
import com.dranetix.nexxhome.models.AlarmModelResponse;
import com.dranetix.nexxhome.models.DeviceTypeResponse;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class AlarmModelFragment extends BaseFragment {

    /**
     * Bundle key used by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Host activity captured in onCreate; used for the online check, the timer and the brand
     * adapter.
     */
    private FragmentActivity mContext;

    private int mColumnCount = 1;
    /**
     * Created in onCreate to forward list picks to modelSelectionListener, and set to null in
     * onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    private Spinner spinnerBrand, spinnerModel;
    /**
     * listAlarmAll holds every fetched model. listAlarmBrand holds a placeholder plus the first
     * model seen for each brand name. listAlarmModel holds a placeholder plus the models of the
     * chosen brand. Because index 0 is always the placeholder, spinner positions above 0 index
     * these lists directly.
     */
    private ArrayList<AlarmModel> listAlarmModel = new ArrayList<>(), listAlarmBrand = new ArrayList<>(), listAlarmAll = new ArrayList<>();
    private SpinnerAdapter adapterBrand;
    private OnAlarmModelelectionListener modelSelectionListener;
    private LinearLayout containerFragmentSelectDevice;
    /**
     * Null until a real model is picked; reset to null when either spinner returns to its
     * placeholder.
     */
    private AlarmModel selectedMode;
    /**
     * Opened when the instruction text below the spinners is tapped.
     */
    private final String compatibilityUrl = "https://vendor.example/pages/check-alarm-compatibility";

    /**
     * When offline it only shows the network snackbar. Otherwise it shows progress and a timer,
     * then fills the brand spinner from the API response.
     */
    private void getAlarmModelTypes() {
        if (NetworkUtil.isOnline(mContext)) {
            showProgress("");
            // Start time kept so every trace log for this request records how long the call took.
            final String startTime = CommonUtils.getLogTIme();
            DialogUtil.startTimer(mContext, containerFragmentSelectDevice);
            DeviceApiClient.getAlarmModelType(new ApiResponse<Response<AlarmModelResponse>>() {
                @Override
                public void onSuccess(Response<AlarmModelResponse> response) {
                    // Dismissing progress is guarded so a failure there does not stop the rest of
                    // the response handling.
                    try {
                        dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    DialogUtil.dismissTimer();
                    TraceUtil.saveNormalLog("AlarmModel", "GetAlarmModel", startTime, CommonUtils.getLogTIme(), "code: " + response.code());
                    AlarmModelResponse alarmModelResponse = response.body();

                    // Only status 200 takes the success path; any other status, including other
                    // 2xx codes, falls to the generic error snackbar at the end.
                    if (response.code() == 200) {
                        if (response.isSuccessful()) {
                            DialogUtil.dismissSnackbar();
                            if (alarmModelResponse != null) {
                                // An empty or missing list leaves the brand spinner unchanged and
                                // shows no message.
                                if (alarmModelResponse.getListDeviceType() != null && alarmModelResponse.getListDeviceType().size() > 0) {

                                    // Both lists are cleared first so a repeat fetch, such as one
                                    // triggered by touching an empty brand spinner, does not
                                    // duplicate entries.
                                    listAlarmBrand.clear();
                                    listAlarmAll.clear();
                                    AlarmModel blankAlarm = new AlarmModel();
                                    blankAlarm.setBrandName("Select Brand");
                                    listAlarmBrand.add(blankAlarm);
                                    listAlarmAll.addAll(alarmModelResponse.getListDeviceType());
                                    ArrayList<String> listTemp = new ArrayList<>();
                                    // Deduplicates by brand name, keeping the first model object
                                    // of each brand as that brand's entry. Example: models A1
                                    // (brand X), A2 (brand X) and B1 (brand Y) give the brand list
                                    // [placeholder, A1, B1]. Selection later filters by that
                                    // entry's brand code.
                                    for (AlarmModel alarm : listAlarmAll) {
                                        if (!listTemp.contains(alarm.getBrandName())) {
                                            listTemp.add(alarm.getBrandName());
                                            listAlarmBrand.add(alarm);
                                        }
                                    }
                                    // The adapter is only built while the captured activity is
                                    // non-null.
                                    if (mContext != null) {
                                        adapterBrand = new SpinnerAdapter(mContext,
                                                android.R.layout.simple_dropdown_item_1line,
                                                listAlarmBrand, "brand");
                                        adapterBrand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinnerBrand.setAdapter(adapterBrand);
                                    }
                                }
                            } else {
                                DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok), "", getString(R.string.something_went_wrong));
                            }
                        } else {
                            // Prefers the error description parsed from the JSON error body, then
                            // the HTTP message, then the generic string; parse failures keep the
                            // earlier choice.
                            String errorMessage = getString(R.string.something_went_wrong);
                            ResponseBody errorBody = response.errorBody();
                            if (errorBody != null) {
                                try {
                                    Gson gson = new Gson();
                                    DeviceTypeResponse errorResponse = gson.fromJson(errorBody.string(), DeviceTypeResponse.class);
                                    if (!TextUtils.isEmpty(errorResponse.getErrorDescription()))
                                        errorMessage = errorResponse.getErrorDescription();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message())) {
                                errorMessage = response.message();
                            }
                            TraceUtil.saveExceptionLog("AlarmModel", "GetAlarmModel", startTime, CommonUtils.getLogTIme(), "code: " + response.code() + " " + errorMessage, errorMessage);
                            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice, errorMessage);
                        }
                    } else {
                        // Non-200 responses are logged and shown with the generic message only;
                        // the body is not read.
                        String errorMessage = getString(R.string.something_went_wrong);
                        DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice, errorMessage);
                        TraceUtil.saveExceptionLog("AlarmModel", "GetAlarmModel", startTime, CommonUtils.getLogTIme(), "code: " + response.code() + " " + errorMessage, errorMessage);
                    }
                }

                @Override
                public void onFailed(Throwable exception) {
                    // All failure handling is wrapped, and messages are shown only while attached,
                    // so a late callback after the fragment leaves does not throw.
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        if (getActivity() != null) {
                            String errorMessage = getString(R.string.something_went_wrong);
                            // IOException failures are logged with the network message; all others
                            // are logged with the generic one.
                            if (exception instanceof IOException) {
                                errorMessage = getString(R.string.error_net_not_found_no_pull);
                            }
                            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice, getString(R.string.error_net_not_found_no_pull));
                            TraceUtil.saveExceptionLog("AlarmModel", "GetAlarmModel", startTime, CommonUtils.getLogTIme(), "code:  " + errorMessage, errorMessage);
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });
        } else {

            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice, getString(R.string.error_net_not_found_no_pull));
        }
    }

    @SuppressWarnings("unused")
    public static AlarmModelFragment newInstance(int columnCount) {
        AlarmModelFragment fragment = new AlarmModelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * SpinnerAdapter copies its list when built, so later changes to listAlarmModel only appear
     * once a new adapter is set here.
     */
    private void notifyModel() {
        if (getActivity() != null) {
            SpinnerAdapter adapterModel = new SpinnerAdapter(getActivity(),
                    android.R.layout.simple_dropdown_item_1line,
                    listAlarmModel, "model");
            adapterModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerModel.setAdapter(adapterModel);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through getView here, after onCreateView has inflated the layout.
        spinnerBrand = (Spinner) getView().findViewById(R.id.spinnerBrand);
        spinnerModel = (Spinner) getView().findViewById(R.id.spinnerModel);


        // The HTML gives the underlined "click here" text. Taps anywhere on the view open the
        // compatibility page through the click listener.
        String url = "If you can't find your brand and model number. <u>click here for help</u>";
        TextView textView = (TextView) getView().findViewById(R.id.txtAlarmModelInstruction);
        Spanned linkHtml = null;
        // FROM_HTML_MODE_LEGACY is needed on API 24 and above; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            linkHtml =
                    Html.fromHtml(url, Html.FROM_HTML_MODE_LEGACY);
        } else {
            linkHtml = Html.fromHtml(url);
        }
        textView.setText(linkHtml);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openWeb(getActivity(), compatibilityUrl, "Compatibility");

            }
        });

        getView().findViewById(R.id.btnNext)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Next does nothing until a real model is selected. The PostDevice
                        // argument is always null from this screen.
                        if (selectedMode != null) {
                            modelSelectionListener.onAlarmModelSelected(selectedMode, null);
                        }
                    }
                });

        spinnerModel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // listAlarmModel stays empty until a brand above the placeholder is chosen.
                // Returning true consumes the touch, so the dropdown does not open and an alert
                // shows instead.
                if (listAlarmModel.size() == 0) {
                    DialogUtil.showOkButtonDialog(getContext(), "Ok", "Alert!", "Please select Alarm Brand first.");
                    return true; // Consume the event
                }
                return false; // Continue with the event
            }
        });

        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select Model" placeholder, so it clears the selection rather
                // than storing it.
                if (position > 0) {
                    selectedMode = listAlarmModel.get(position);
                } else {
                    selectedMode = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerBrand.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An empty brand list, for example after a failed or offline fetch, makes a touch
                // start a new fetch instead of opening the dropdown.
                if (listAlarmBrand.size() == 0) {
                    getAlarmModelTypes();
                    return true; // Consume the event
                }
                return false; // Continue with the event
            }
        });

        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared on every brand change. Choosing the placeholder leaves the list empty,
                // which makes the model spinner's touch guard block it again.
                listAlarmModel.clear();
                if (position > 0) {
                    AlarmModel blankAlarm;
                    AlarmModel alarm = listAlarmBrand.get(position);
                    blankAlarm = new AlarmModel();
                    blankAlarm.setModelNumber("Select Model");
                    listAlarmModel.add(blankAlarm);
                    for (AlarmModel item : listAlarmAll) {
                        // Matching uses the brand code, ignoring case, even though the brand list
                        // was deduplicated by name.
                        if (item.getBrandCode().equalsIgnoreCase(alarm.getBrandCode())) {
                            listAlarmModel.add(item);
                        }
                    }
                } else {
                    selectedMode = null;

                }
                // Runs even when the list is empty, so the model spinner never keeps showing
                // another brand's models.
                notifyModel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // First fetch happens as soon as the listeners are in place.
        getAlarmModelTypes();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // modelSelectionListener stays null if the host does not implement the interface.
        if (context instanceof AlarmModelFragment.OnAlarmModelelectionListener) {
            modelSelectionListener = (AlarmModelFragment.OnAlarmModelelectionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Reads back the value stored by newInstance.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Captured once here; later network and adapter code uses this reference.
        mContext = getActivity();
        // Forwards a list pick to modelSelectionListener, using the same null PostDevice as the
        // Next button.
        mListener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(AlarmModel item) {
                modelSelectionListener.onAlarmModelSelected(item, null);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarmmodel_list, container, false);
        containerFragmentSelectDevice = (LinearLayout) view.findViewById(R.id.containerFragmentSelectDevice);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the forwarding listener when the fragment leaves its host.
        mListener = null;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Callback for an alarm model picked from a list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AlarmModel item);
    }


    public interface OnAlarmModelelectionListener {
        /**
         * Receives the chosen model; postDevice is null in every call made from this fragment.
         */
        public void onAlarmModelSelected(AlarmModel alarm, PostDevice postDevice);
    }


    /**
     * Keeps its own copy of the items and shows each one as its brand name when type is "brand",
     * or as its model number otherwise.
     */
    static class SpinnerAdapter extends ArrayAdapter<AlarmModel> {
        ArrayList<AlarmModel> items = new ArrayList<>();
        String type;

        SpinnerAdapter(@NonNull Context context, int resource, @NonNull List<AlarmModel> objects, String type) {
            super(context, resource, objects);
            // The copy is taken at construction, so this adapter does not see later changes to the
            // caller's list.
            items.addAll(objects);
            this.type = type;
        }

        @Override
        public int getCount() {
            // The count comes from the private copy, not the list handed to ArrayAdapter.
            return items.size();
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a fresh row on every call rather than reusing convertView; the root of this
            // layout is a TextView, which the cast relies on.
            View listItem = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);

            TextView name = (TextView) listItem;
            AlarmModel item = items.get(position);
            name.setText(type.equalsIgnoreCase("brand") ? item.getBrandName() : item.getModelNumber());
            return listItem;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The closed spinner uses the same one-line layout and label rule as the dropdown
            // rows.
            View listItem = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

            TextView name = (TextView) listItem;
            AlarmModel item = items.get(position);
            name.setText(type.equalsIgnoreCase("brand") ? item.getBrandName() : item.getModelNumber());
            return listItem;
        }
    }
}
