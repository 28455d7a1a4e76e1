/*
 * Checks the user's stored lock pattern by launching LockPatternActivity in compare mode and
 * handling its result. On a match at app launch, it restores the logged-in user from the
 * "prefUser" preference and restarts SplashActivity in a fresh task, passing the device id along.
 * Other results either finish this screen or leave it open.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.activities.SplashActivity;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

public class VerifyPatternLockActivity extends AppCompatActivity {

    /**
     * Defaults to launch mode; onCreate overwrites it from the "isLaunch" extra, which also
     * defaults to true.
     */
    private boolean isLaunch = true;
    /**
     * Request code matched in onActivityResult; results for other codes are ignored.
     */
    private static final int REQ_ENTER_PATTERN = 2;
    private String deviceId;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ENTER_PATTERN: {
                // On success we receive RESULT_OK; when the user presses "back", RESULT_CANCELED
                if (resultCode == RESULT_OK) {
                    if (isLaunch) {
                        NexxHomeApplication.setLoggedInUser(new Gson().fromJson(AppPreference.getStringPreferences("prefUser"), User.class));
                        Intent homeIntent = new Intent(VerifyPatternLockActivity.this, SplashActivity.class);
                        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back
                        // from the splash does not return here.
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        homeIntent.putExtra("validate", true);
                        SplashActivity.lockPassed = true;
                        homeIntent.putExtra("deviceId", deviceId);
                        startActivity(homeIntent);
                    }
                } else if ((resultCode != RESULT_CANCELED && resultCode != LockPatternActivity.RESULT_FAILED) || !isLaunch) {
                    return;
                }
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this,getResources().getConfiguration());
        deviceId = getIntent().getStringExtra("deviceId");
        isLaunch = getIntent().getBooleanExtra("isLaunch", true);
        // The stored pattern goes to the compare action, which reports back to onActivityResult
        // under REQ_ENTER_PATTERN.
        char[] pattern = SecurityPrefs.getPattern(VerifyPatternLockActivity.this);
        // start pattern lock activity
        Intent intent = new Intent(
                LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                VerifyPatternLockActivity.this, LockPatternActivity.class);
        intent.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern);
        startActivityForResult(intent, REQ_ENTER_PATTERN);
    }
}
