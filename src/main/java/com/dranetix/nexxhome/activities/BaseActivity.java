/*
 * Base activity for the app's screens, holding the shared pieces they reuse: one progress dialog,
 * a full-screen prompt that offers the subscription screen, a subscriber check against the
 * application's stored account, and the logout flow. Logout runs as a chain: a yes/no dialog, then
 * a logout message sent through the application, a wait dialog, and the logout API call, whose
 * reply either clears the session and restarts at the login screen or shows an error. A screen
 * that registers an OnLogoutChange listener hears onLogoutCancel when the user declines, the call
 * fails, or the request cannot be built.
 */
package com.dranetix.nexxhome.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.useraccounts.SubscriptionsActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.customwidget.CustomProgressDialog;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * One dialog instance is reused for every showProgress call, so only one progress indicator
     * exists per activity.
     */
    private CustomProgressDialog  progressDialog= new CustomProgressDialog();;
    private OnLogoutChange onLogoutChange;

    public BaseActivity() {
        onLogoutChange = null;
    }

    /**
     * Safe to call at any time: it does nothing when nothing is showing.
     */
    public void dismiss(){
        if(progressDialog!=null &&  progressDialog.isShowing()) progressDialog.dismiss();
    }
    /**
     * Shows a full-screen prompt; choosing yes opens SubscriptionsActivity with the given device
     * under the "selectedDevice" extra, and choosing no just closes the prompt.
     */
    public void goToSubscription(HomeDevice device) {
        Dialog proUserDialog = new Dialog(this);
        final View proUser = LayoutInflater.from(this).inflate(R.layout.dialog_pro_user, null);

        Window window = proUserDialog.getWindow();
        // Sizing is applied only when the dialog has a window, and is set before the content so
        // the prompt fills the screen.
        if(window!=null){
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        proUserDialog.setContentView(proUser);
        ((TextView)proUserDialog.findViewById(R.id.titleHeader)).setText(getString(R.string.title_sub_feature));
        ((TextView)proUserDialog.findViewById(R.id.tvDialogMessage)).setText(getString(R.string.sub_feature_desc));

        proUser.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proUserDialog.dismiss();

                Intent intent = new Intent(BaseActivity.this, SubscriptionsActivity.class);
                intent.putExtra("selectedDevice",device);

                startActivity(intent);
            }
        });

        proUser.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proUserDialog.dismiss();
            }
        });
        proUserDialog.show();
    }

    /**
     * An empty or null id returns false before the stored subscription is read; otherwise the ids
     * are compared ignoring case, so "ABC" matches a stored "abc".
     */
    public boolean isProUser(String accountId) {
        return !(TextUtils.isEmpty(accountId)) && NexxHomeApplication.get_instance().getSubscribedProducts().getAccountId().equalsIgnoreCase(accountId);
    }

    public void logoutConfirmation(){

        DialogUtil.showTwoButtonDialog(BaseActivity.this,"",getString(R.string.msg_logout),
                getString(R.string.yes),getString(R.string.no),new DialogUtil.OnAlertOptionSelection() {
                    @Override
                    public void onNegativeButtonSelected() {
                        if(onLogoutChange!=null) onLogoutChange.onLogoutCancel();
                    }

                    @Override
                    public void onPositiveButtonSelected() {
                        // The same {"auth":"logout"} object goes both to the application's
                        // sendMessage and, as the body, to the logout API.
                        JSONObject authJSON = new JSONObject();
                        try {
                            authJSON.put("auth","logout");
                            NexxHomeApplication.get_instance().sendMessage(authJSON);
                            ProgressDialog waitDialog = ProgressDialog.show(BaseActivity.this, "", "Please wait...");

                            DeviceApiClient.logoutAccount(authJSON, new ApiResponse<Response<CommonResponse>>() {
                                @Override
                                public void onFailed(Throwable t) {
                                    if(onLogoutChange!=null) onLogoutChange.onLogoutCancel();
                                    // Dialogs are touched only while the activity is not
                                    // finishing, so a reply that arrives after the screen closes
                                    // does not use its window.
                                    if(waitDialog!=null && !isFinishing() && waitDialog.isShowing()) {
                                        waitDialog.dismiss();
                                    }

                                    String msg = null;
                                    // Network-level failures (IOException) get the no-network
                                    // message; any other error gets the generic one.
                                    if (t instanceof IOException) {
                                        msg = getString(R.string.error_net_not_found_no_pull);
                                    } else {
                                        msg = getString(R.string.something_went_wrong);
                                    }
                                    if(!isFinishing()) DialogUtil.showErrorSnackBar(BaseActivity.this,null,msg);
                                }

                                @Override
                                public void onSuccess(Response<CommonResponse> response) {
                                    if(waitDialog!=null && !isFinishing() && waitDialog.isShowing()) {
                                        waitDialog.dismiss();
                                    }

                                    // Only a 200 reply is read; any other code just closes the
                                    // wait dialog and does not notify the listener.
                                    if (response.code() == 200 && response.isSuccessful()) {
                                        CommonResponse commonResponse = response.body();

                                        switch (commonResponse.getStatus()) {
                                            case 0:
                                                //Logout Successfully
                                                CommonUtils.logout(BaseActivity.this);
                                                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                                                // Clearing the task removes the logged-in screens,
                                                // so Back cannot return to them after logout.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();

                                                break;
                                            // Status 1 shows the server's message when it is
                                            // non-empty, else the generic error, and the user
                                            // stays on this screen.
                                            case 1:
                                                //Logout Failed
                                               String errorMsg = getString(R.string.something_went_wrong);
                                               if(!TextUtils.isEmpty(commonResponse.getMessage())){
                                                   errorMsg = commonResponse.getMessage();
                                               }

                                                if(!isFinishing())
                                                DialogUtil.showErrorSnackBar(BaseActivity.this,null,errorMsg);
                                                break;
                                        }
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A failure to build the request is reported as a cancelled logout so
                            // the listener can restore its state.
                            if(onLogoutChange!=null) onLogoutChange.onLogoutCancel();

                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the progress dialog here keeps it from outliving the activity's window.
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setOnLogoutChange(OnLogoutChange onLogoutChange) {
        this.onLogoutChange = onLogoutChange;
    }

    public void showProgress(String message) {

        // Any dialog already showing is closed first, and a null or empty message falls back to
        // the please-wait text.
        dismiss();
        if(TextUtils.isEmpty(message)) message = getString(R.string.please_wait);

        if(!isFinishing())
            progressDialog.show(BaseActivity.this,message);
    }
}
