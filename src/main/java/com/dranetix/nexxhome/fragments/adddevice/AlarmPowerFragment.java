/*
 * Shows the add-device step where the user confirms that the alarm light is blinking, with an
 * animated GIF of the light and an underlined help link that opens a full-screen reset-instruction
 * dialog. onCreateView inflates the layout into rootView. onActivityCreated then reads rootView to
 * wire the button and the link to the shared onClick and to load the GIF, so it depends on
 * onCreateView having run first. The listener comes from the host in onAttach or from
 * setmListener, and onDetach clears it. A button click reports true with no PostDevice to that
 * listener.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.PostDevice;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AlarmPowerFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onAttach when the host implements the interface, or through setmListener, and reset
     * to null in onDetach.
     */
    private OnAlarmPowerSelectionListener mListener;
    /**
     * Assigned in onCreateView and read later in onActivityCreated to find the child views.
     */
    private View rootView;

    /**
     * Puts both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2 so they survive
     * recreation; onCreate reads them back into local variables.
     */
    public static AlarmPowerFragment newInstance(String param1, String param2) {
        AlarmPowerFragment fragment = new AlarmPowerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a non-cancelable dialog from the reset layout with a transparent background that
     * fills the window. Back presses and outside touches do not close it; a click on the
     * dialogClose view dismisses it.
     */
    private void showResetScreen() {
        final Dialog dialog = new Dialog(getContext());

        View resetView = (LayoutInflater.from(getContext())).inflate(R.layout.dialog_reset_nxal100, null);

        // getWindow may return null, so the size and background are set only when a window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setContentView(resetView);
        resetView.findViewById(R.id.dialogClose).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // If the reset GIF asset cannot be read, the stack trace is printed and the dialog still
        // opens without the animation.
        try {
            GifDrawable gifFromAssets = new GifDrawable( getContext().getAssets(), "nxa_reset.gif" );
            GifImageView imgAlarmlightConnected = resetView.findViewById(R.id.imgResetInstruction);
            imgAlarmlightConnected.setImageDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The step text is an HTML string resource, parsed in legacy mode so its markup shows as
        // styled text.
        String htmlAsString = getString(R.string.nxg_200_reset);
        ((TextView) resetView.findViewById(R.id.txtVStep2)).setText(HtmlCompat.fromHtml(htmlAsString, HtmlCompat.FROM_HTML_MODE_LEGACY));

        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(R.id.btnLightBlinkingAlarm).setOnClickListener(this);

        TextView tvHelpResetNexxhoemAlarm = (TextView) rootView.findViewById(R.id.tvHelpResetNexxAlarm);
        // OR-ing adds the underline flag and keeps every paint flag the view already had.
        tvHelpResetNexxhoemAlarm.setPaintFlags(tvHelpResetNexxhoemAlarm.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvHelpResetNexxhoemAlarm.setOnClickListener(this);

        // A missing or unreadable GIF only prints the stack trace; the button and link keep
        // working.
        try {
            GifDrawable gifFromAssets = new GifDrawable( getContext().getAssets(), "light_Nexx_NXAL_100.gif" );
            GifImageView imgAlarmlightConnected = rootView.findViewById(R.id.ivAlarmLightBlinking);
            imgAlarmlightConnected.setImageDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves mListener unchanged, so a listener
        // given earlier through setmListener is kept.
        if (context instanceof OnAlarmPowerSelectionListener) {
            mListener = (OnAlarmPowerSelectionListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the button reports the alarm as powered with no device data, and
        // the help link opens the reset dialog.
        switch (v.getId()) {
            case R.id.btnLightBlinkingAlarm:
                mListener.onAlarmPowerSelected(true, null);
                break;

            case R.id.tvHelpResetNexxAlarm:
                showResetScreen();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alarm_power, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Sets the listener directly; a later onAttach replaces it if the host implements the
     * interface.
     */
    public void setmListener(OnAlarmPowerSelectionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * isPowered reports whether the blinking light was confirmed; postDevice can be null, as
     * onClick passes it.
     */
    public interface OnAlarmPowerSelectionListener {
        void onAlarmPowerSelected(boolean isPowered, PostDevice postDevice);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
