/*
 * Base fragment with UI helpers shared by subclasses: a progress dialog, one tooltip balloon, a
 * selected HomeDevice, a pro-user check and a review prompt driven by a stored counter. The host
 * activity is cached in onActivityCreated. The dialog helpers act only while that activity is set
 * and not finishing, so they do nothing before then or during teardown.
 */
package com.dranetix.nexxhome.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.customwidget.CustomProgressDialog;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.TraceUtil;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonOutsideTouchListener;

import org.jetbrains.annotations.NotNull;

public class BaseFragment extends Fragment {
    /**
     * Created once per fragment and reused; showProgress and dismiss both work on this one dialog.
     */
    private CustomProgressDialog progressDialog = new CustomProgressDialog();
    /**
     * At most one tooltip is tracked, because showTooltip dismisses the previous balloon before
     * replacing this reference.
     */
    private Balloon balloon;
    private HomeDevice homeDevice;
    /**
     * Null until onActivityCreated runs; package-visible so subclasses in this package can use it.
     */
    FragmentActivity activity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    public void setHomeDevice(HomeDevice homeDevice) {
        this.homeDevice = homeDevice;
    }

    public HomeDevice getHomeDevice() {
        return this.homeDevice;
    }

    public void showProgress(String message) {
        // Dismissing first keeps repeated calls from stacking dialogs. A null or empty message
        // falls back to the please-wait string.
        dismiss();
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.please_wait);
        }
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show(activity, message);
        }
    }

    public void dismiss() {
        if (progressDialog != null) {
            // Dismissal is skipped when the activity is finishing, destroyed or missing, or when
            // the dialog is not showing.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean isProUser(String accountUserId) {
        // Compares the given id, ignoring case, with the account id of the app's subscribed
        // products.
        return NexxHomeApplication.get_instance().getSubscribedProducts().getAccountId().equalsIgnoreCase(accountUserId);
    }

    void showTooltip(String title, View view) {
        // The balloon takes half the width ratio and sits left of the view with a right-pointing
        // arrow. Any touch outside it dismisses it.
        dismissTips();
        balloon = new Balloon.Builder(activity)
                .setBackgroundColor(activity.getColor(R.color.tool_tip_back))
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.RIGHT)
                .setArrowVisible(true)
                .setWidthRatio(0.5f)
                .setHeight(65)
                .setTextSize(15f)
                .setArrowPosition(0.5f)
                .setCornerRadius(10f)
                .setAlpha(1f)
                .setText(title)
                .setTextColor(ContextCompat.getColor(activity, R.color.black))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .build();

        balloon.showAlignLeft(view);
        balloon.setOnBalloonOutsideTouchListener(new OnBalloonOutsideTouchListener() {
            @Override
            public void onBalloonOutsideTouch(@NotNull View view, @NotNull MotionEvent motionEvent) {
                balloon.dismiss();
            }
        });
    }

    private void dismissTips() {
        if (balloon != null) {
            balloon.dismiss();
        }
    }


    public void checkAndAskReview() {
        // A stored count of 0 is raised to 1 before the milestone check.
        if (AppPreference.getIntPreferences("APP_COUNT") == 0) {
            AppPreference.setIntPreferences("APP_COUNT", 1);
        }
        int appCount = AppPreference.getIntPreferences("APP_COUNT");
        // Prompts at counts 10 and 50 and at every multiple of 100, such as 100, 200 and 300.
        if (appCount == 10 || appCount == 50 || AppPreference.getIntPreferences("APP_COUNT") % 100 == 0) {
            askforReview();
        }
    }
    private void askforReview() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The counter is bumped before requesting, so a count of 10 becomes 11 and the same
            // milestone does not fire on the next check.
            AppPreference.setIntPreferences("APP_COUNT", AppPreference.getIntPreferences("APP_COUNT") + 1);
            try {
                ReviewManager manager = ReviewManagerFactory.create(getActivity());
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    // The activity is checked again because the review info arrives in a later
                    // callback, by which time the fragment may have lost its activity.
                    if (task.isSuccessful() && getActivity() != null && !getActivity().isFinishing()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                });
            } catch (Exception ex) {
                // A failure is only logged; no prompt is shown, but the counter stays incremented.
                TraceUtil.saveExceptionLog("BASE_FRAGMENT", "AskedReview", "", "", "Exception ", ex.getLocalizedMessage());
            }
        }
    }

}
