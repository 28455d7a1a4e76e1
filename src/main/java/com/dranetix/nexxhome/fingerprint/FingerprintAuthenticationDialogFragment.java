/*
 * Switches between two ways to unlock through stage. The fingerprint stage listens while the
 * dialog is resumed and stops on pause or when the user picks the password. The password stages
 * compare the typed text with the stored password. cancellationSignal works as the "listening"
 * flag that start, stop and the error callback share. setCryptoObject and setStage must run before
 * the dialog is shown, since onCreateView and onResume read them.
 */
package com.dranetix.nexxhome.fingerprint;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.useraccounts.FingerprintActivity;
import com.dranetix.nexxhome.utils.AppPreference;

/**
 * Unlock dialog of FingerprintActivity. In the fingerprint stage it listens on the fingerprint
 * sensor with the activity's CryptoObject; in the password stages it asks for the account password
 * saved at login ("UserPassword"). Either way a success is reported to the activity through
 * onPurchased.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    /**
     * What the dialog asks for. NEW_FINGERPRINT_ENROLLED is used when the key was invalidated by a
     * newly added fingerprint, so only the password can unlock.
     */
    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    /**
     * Starts at FINGERPRINT; the button only moves the dialog from FINGERPRINT to PASSWORD, never
     * back.
     */
    private Stage stage = Stage.FINGERPRINT;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Not null only while a scan runs; it is null again both after a success and after a cancel
     * made here.
     */
    private CancellationSignal cancellationSignal;
    private TextView tvDescription;
    private TextView tvStatus;
    private EditText etPassword;
    private Button btnAction;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.lbl_fingerprint_unlock));
        View v = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        tvDescription = v.findViewById(R.id.tvFingerprintDescription);
        tvStatus = v.findViewById(R.id.tvFingerprintStatus);
        etPassword = v.findViewById(R.id.etFingerprintPassword);
        btnAction = v.findViewById(R.id.btnFingerprintAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stage == Stage.FINGERPRINT) {
                    // Listening stops before the stage changes, so the sensor is released before
                    // the password field appears.
                    stopListening();
                    stage = Stage.PASSWORD;
                    updateStage();
                } else {
                    verifyPassword();
                }
            }
        });
        updateStage();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the fingerprint stage listens; a dialog already in a password stage does not start
        // the sensor again after a pause and resume.
        if (stage == Stage.FINGERPRINT) {
            startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void updateStage() {
        tvStatus.setText("");
        if (stage == Stage.FINGERPRINT) {
            tvDescription.setText(R.string.lbl_touch_sensor);
            etPassword.setVisibility(View.GONE);
            btnAction.setText(R.string.lbl_use_password);
        } else {
            tvDescription.setText(stage == Stage.PASSWORD ? R.string.lbl_enter_password_unlock : R.string.lbl_new_fingerprint_enrolled);
            etPassword.setVisibility(View.VISIBLE);
            btnAction.setText(R.string.ok);
        }
    }

    private void startListening() {
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        cancellationSignal = new CancellationSignal();
        // The activity's CryptoObject is what a successful scan unlocks; onAuthenticated hands it
        // back to the activity.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Cleared first, so the stopListening run by onPause after dismiss has nothing to
                // cancel.
                cancellationSignal = null;
                onAuthenticated(true);
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that is read but not matched only shows a message; listening goes on.
                tvStatus.setText(R.string.error_fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                tvStatus.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancel we asked for (stage change, pause) is not an error to show.
                if (cancellationSignal != null) {
                    tvStatus.setText(errString);
                }
            }
        }, null);
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            // The field is cleared before cancel, so the error callback that the cancel raises
            // finds null and shows nothing.
            CancellationSignal signal = cancellationSignal;
            cancellationSignal = null;
            signal.cancel();
        }
    }

    private void verifyPassword() {
        String password = etPassword.getText().toString();
        // Needs an exact match with the stored text; a wrong entry leaves the dialog open for
        // another try.
        if (password.equals(AppPreference.getStringPreferences(AppPreference.PREF_KEY_PASSWORD))) {
            // A key invalidated by a new enrollment is made again once the password is verified.
            if (stage == Stage.NEW_FINGERPRINT_ENROLLED) {
                ((FingerprintActivity) getActivity()).createKey(FingerprintActivity.DEFAULT_KEY_NAME, true);
            }
            onAuthenticated(false);
        } else {
            tvStatus.setText(R.string.error_wrong_password);
        }
    }

    private void onAuthenticated(boolean withFingerprint) {
        // The activity is taken before dismiss, so the callback does not depend on the fragment
        // still being attached afterwards.
        FingerprintActivity activity = (FingerprintActivity) getActivity();
        dismiss();
        // The password path passes no CryptoObject, so onPurchased receives null whenever
        // withFingerprint is false.
        activity.onPurchased(withFingerprint, withFingerprint ? cryptoObject : null);
    }
}
