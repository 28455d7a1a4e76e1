/*
 * Gates entry to the app behind a fingerprint check. onCreate reads the launch flags from the
 * intent, sets up the Android Keystore, an AES key generator and an AES/CBC/PKCS7 cipher, then
 * checks the hardware, the lock screen and the enrolled fingerprints. With no fingerprints
 * enrolled it skips the check. Otherwise it makes sure both keys exist through createKey, prepares
 * the cipher with initCipher and shows FingerprintAuthenticationDialogFragment in a stage chosen
 * from that result. onPurchased is the exit after success, and the isLaunch and deviceId fields
 * carry intent values from onCreate to both exit paths.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.SplashActivity;
import com.dranetix.nexxhome.fingerprint.FingerprintAuthenticationDialogFragment;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintActivity extends AppCompatActivity {
    /**
     * Alias of the key bound to the dialog's cipher; it is created with enrollment invalidation,
     * so adding a fingerprint makes initCipher return false.
     */
    public static final String DEFAULT_KEY_NAME = "default_key";
    private static final String TAG = FingerprintActivity.class.getSimpleName();
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";
    private static final String SECRET_MESSAGE = "Very secret message";
    /**
     * Alias of a second key, created with enrollment invalidation turned off.
     */
    private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";


    private KeyGenerator mKeyGenerator;
    private SharedPreferences mSharedPreferences;
    private KeyStore mKeyStore;
    private TextView textView;

    /**
     * Matches the default onCreate uses when the intent lacks the extra, so a plain start is
     * treated as an app launch that continues to SplashActivity.
     */
    private boolean isLaunch = true;
    /**
     * Forwarded unchanged to SplashActivity; null when the starting intent had no such extra.
     */
    private String deviceId;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_fingerprint);
        textView = (TextView) findViewById(R.id.textview);
        isLaunch = getIntent().getBooleanExtra("isLaunch", true);
        deviceId = getIntent().getStringExtra("deviceId");

        // Initialize the KeyStore and KeyGenerator
        try {
            // Any failure here becomes an unchecked exception, since the screen cannot work
            // without the keystore, generator or cipher.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        Cipher defaultCipher;
        try {
            // This transformation must match the block mode and padding allowed in createKey, or
            // cipher.init in initCipher fails.
            defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

        // These two checks only set a message and let the flow go on; the enrolled-fingerprint
        // check below decides whether to continue.
        if (!fingerprintManager.isHardwareDetected()) {
            textView.setText("Your device doesn't support fingerprint authentication");
        }

        // Check whether the device has a lock screen. Lock screen must be secured for the system
        // to detect a fingerprint
        if (!keyguardManager.isKeyguardSecure()) {
            textView.setText("Please enable lockscreen security in your device's Settings");
        }

        // With no fingerprints enrolled, a launch turns off the fingerprint preference, restores
        // the saved user and starts the splash screen, mirroring onPurchased; either way the
        // screen closes, and the return skips key setup on a finishing activity.
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            if (isLaunch) {
                AppPreference.setBooleanPreferences("prefFingerPrintEnable", false);
                Gson gsonObj = new Gson();
                NexxHomeApplication.setLoggedInUser(gsonObj.fromJson(AppPreference.getStringPreferences("prefUser"), User.class));
                Intent mainActivity = new Intent(FingerprintActivity.this, SplashActivity.class);
                mainActivity.putExtra("deviceId", deviceId);
                // Clearing the task removes this screen and everything below it, so Back cannot
                // return to the lock.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainActivity.putExtra("validate", true);
                // Set before the start so SplashActivity sees the lock as already passed.
                SplashActivity.lockPassed = true;
                startActivity(mainActivity);
            }

            finish();
            return;
        }

        try {
            // Loads the keystore with no password before the alias checks. Keys are made only when
            // missing, so later runs reuse them; an invalidated default key stays in place and
            // initCipher reports it.
            mKeyStore.load(null);
            if (!mKeyStore.containsAlias(DEFAULT_KEY_NAME)) {
                createKey(DEFAULT_KEY_NAME, true);
            }
            if (!mKeyStore.containsAlias(KEY_NAME_NOT_INVALIDATED)) {
                createKey(KEY_NAME_NOT_INVALIDATED, false);
            }
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // Check whether the device has a lock screen. Lock screen must be secured for the system
        // to detect a fingerprint
        if (!keyguardManager.isKeyguardSecure()) {
            textView.setText("Please enable lockscreen security in your device's Settings");
            return;
        }

        FingerprintAuthenticationDialogFragment fragment;
        FingerprintAuthenticationDialogFragment.Stage stage;

        // A true result picks FINGERPRINT or PASSWORD from the saved preference (default
        // FINGERPRINT); false, meaning the key was invalidated by a new enrollment, picks
        // NEW_FINGERPRINT_ENROLLED. Both branches wrap the same cipher.
        if (initCipher(defaultCipher, DEFAULT_KEY_NAME)) {

            fragment = new FingerprintAuthenticationDialogFragment();
            fragment.setCryptoObject(new FingerprintManager.CryptoObject(defaultCipher));
            boolean useFingerprintPreference = mSharedPreferences
                    .getBoolean(getString(R.string.use_fingerprint_to_authenticate_key), true);

            if (useFingerprintPreference) {
                stage = FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT;
            } else {
                stage = FingerprintAuthenticationDialogFragment.Stage.PASSWORD;
            }
        } else {
            fragment = new FingerprintAuthenticationDialogFragment();
            fragment.setCryptoObject(new FingerprintManager.CryptoObject(defaultCipher));
            stage = FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED;
        }
        fragment.setStage(stage);
        fragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        // Back presses and outside taps will not dismiss the dialog.
        fragment.setCancelable(false);
    }

    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey(String, boolean)}
     * method.
     *
     * @param keyName the key name to init the cipher
     * @return {@code true} if initialization is successful, {@code false} if the key has been
     * permanently invalidated.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            // Keystore keys have no password, hence null. KeyPermanentlyInvalidatedException is a
            // subclass of InvalidKeyException, so its catch must come before the multi-catch that
            // would otherwise take it.
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // The key requires user authentication, so the initialised cipher becomes usable only
            // once a fingerprint is accepted through the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated.
     *
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment whether the key is invalidated when a new fingerprint
     *                                         is enrolled; only applied on API 24 and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            // Encrypt and decrypt with CBC and PKCS7 match the transformation built in onCreate.
            // With authentication required and no validity duration set, every use of the key
            // needs a fresh authentication.
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // setInvalidatedByBiometricEnrollment exists only from API 24; on API 23 the argument
            // is ignored and the platform default applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            // Generating under an alias that already exists replaces that key, which is why
            // onCreate calls this only for missing aliases.
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Restores the logged-in user and, when this screen was opened at launch, restarts the splash
     * screen; then closes this screen.
     *
     * @param withFingerprint unused
     * @param cryptoObject    unused
     */
    public void onPurchased(boolean withFingerprint,
                            @Nullable FingerprintManager.CryptoObject cryptoObject) {
        // Same steps as the no-fingerprint branch in onCreate, except the fingerprint preference
        // is left unchanged; the user is rebuilt by Gson from the JSON stored under prefUser.
        if (isLaunch) {
            Gson gsonObj = new Gson();
            NexxHomeApplication.setLoggedInUser(gsonObj.fromJson(AppPreference.getStringPreferences("prefUser"), User.class));
            Intent mainActivity = new Intent(FingerprintActivity.this, SplashActivity.class);
            mainActivity.putExtra("validate", true);
            SplashActivity.lockPassed = true;
            mainActivity.putExtra("deviceId", deviceId);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivity);
        }

        // Runs in both cases; when this was not a launch, closing simply returns to the screen
        // that opened it.
        finish();
    }
}
