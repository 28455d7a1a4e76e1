/*
 * Builds the app's shared alert dialogs, help-screen launches, delayed activity transitions and
 * coloured snackbars from static helpers. Dialogs appear only when the Context is an Activity that
 * is still alive, except in two cases: forceLogoutDialog shows unconditionally, and
 * showTwoButtonDialog also shows for other contexts. Every snackbar helper first dismisses the one
 * held in the shared snackbar field and then stores its own there, so dismissSnackbar always
 * targets the latest one created. The loading indicator is a chain: startTimer waits 3000 ms on
 * the shared Timer, showLoadingSnackBar then posts to loadingHandler for 500 ms more, and
 * dismissTimer cancels both stages and hides the result.
 */
package com.dranetix.nexxhome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.HelpActivity;
import com.dranetix.nexxhome.activities.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil {

    /**
     * Shared by startTimer and dismissTimer. It is nulled on dismissal so the next startTimer
     * builds a fresh Timer, because a cancelled Timer rejects new tasks.
     */
    public static Timer timer;
    /**
     * Last snackbar made by any show method here. Each show replaces it, which lets
     * dismissSnackbar hide whichever one is current.
     */
    public static Snackbar snackbar;
    /**
     * Posts the delayed loading snackbar, so dismissTimer can drop a post that has not run yet.
     */
    private static final Handler loadingHandler = new Handler(Looper.getMainLooper());

    //common Dialog Alert with Positive and Negative buttons
    public static void showTwoButtonDialog(Context context, String title,
                         String message, String positiveButton, String negativeButton, OnAlertOptionSelection listener){

        // The message is parsed as HTML, so tags render and plain text passes through unchanged.
        // Back press cannot close the dialog, and each button dismisses it first, then calls the
        // listener only if the listener is non-null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml(message))
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(positiveButton, (dialog, id) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveButtonSelected();
                    }
                })
                .setNegativeButton(negativeButton, (dialog, id) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeButtonSelected();
                    }
                });

        AlertDialog alert = builder.create();
        // A finishing or destroyed Activity gets no dialog, because showing one on a dead window
        // throws. Non-Activity contexts are shown as they are.
        if(context instanceof Activity){
            if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                alert.show();
            }
        } else {
            alert.show();
        }
    }

    public static void showSupportDialog(Context context,String productType, String webUrl,String serial) {
        // webUrl must be non-null, since contains is called on it. It is always sent as
        // screenName, and also as webUrl only when it contains "http", so a plain screen name
        // reaches HelpActivity with no webUrl extra; the title is productType.
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("productType",productType);
        intent.putExtra("screenName",webUrl);
        intent.putExtra("title",productType);
        intent.putExtra("deviceId",serial);
        if(webUrl.contains("http")) {
            intent.putExtra("webUrl", webUrl);
        }
        context.startActivity(intent);

    }

    public static void showHelpDialog(Context context,String productType, String webUrl,String serial) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("productType",productType);
        intent.putExtra("screenName",webUrl);
        intent.putExtra("title","Help");
        intent.putExtra("isPayment",false);
        intent.putExtra("deviceId",serial);
        if(webUrl.contains("http")) {
            // A URL containing both "http" and "payment" also gets the Subscriptions page title.
            // isPayment stays false either way.
            if(webUrl.contains("payment")){
                intent.putExtra("pageTitle","Subscriptions");
            }
            intent.putExtra("webUrl", webUrl);
        }
        context.startActivity(intent);

    }

    public static void showPaymentDialog(Context context,String productType, String webUrl,String serial) {
        // Unlike the two launchers above, this one sends webUrl without any check, sets fixed
        // Subscriptions screen and page titles, and sets isPayment to true.
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("productType",productType);
        intent.putExtra("title","Help");
        intent.putExtra("screenName","Subscriptions");
        intent.putExtra("pageTitle","Subscriptions");
        intent.putExtra("webUrl",webUrl);
        intent.putExtra("isPayment",true);
        intent.putExtra("deviceId",serial);
        context.startActivity(intent);
    }

    //common Dialog Alert with only Positive button
    public static void showOkButtonDialog(Context context, String title, String message, String suffix){
        // Non-Activity contexts get no dialog at all.
        if(context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The arguments are remapped: message becomes the title, suffix the body, and title
            // the label of the single button, which only dismisses.
            builder.setTitle(message)
                    .setMessage(suffix)
                    .setCancelable(false)
                    .setPositiveButton(title, (dialog, id) -> dialog.dismiss());

            AlertDialog alert = builder.create();
            if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                alert.show();
            }
        }
    }

    //common Dialog Alert forced Logout
    public static void forceLogoutDialog(Activity activity, String title, String message) {
        // There is no finishing check here, so the caller must pass a live Activity. The dialog is
        // not cancellable, so OK is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, id) -> {
                    // Logout runs before LoginActivity starts. CLEAR_TASK with NEW_TASK empties
                    // the task so back cannot return to earlier screens, and finish drops this
                    // Activity too.
                    CommonUtils.logout(activity);
                    dialog.dismiss();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showBLELocationPermissionButtonDialog(Context context, String positiveButton, String title, String message){
        if(context instanceof Activity) {
            // The positive button opens the system location settings screen, and Cancel only
            // dismisses. Nothing shows unless the context is a live Activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButton, (dialog, id) -> {
                        dialog.dismiss();
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .setNegativeButton("Cancel", (dialog, id) -> {
                        dialog.dismiss();
                    });

            AlertDialog alert = builder.create();

            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                alert.show();
            }
        }
    }

    //common Dialog Alert with "Ok" button and action
    public static void showOkButtonDialogWithNavigation(Context context, String title, String message, String suffix, OnOkOptionSelected listener){

        if(context instanceof Activity) {
            // Only finishing is checked here, not destroyed, before show is called.
            if (((Activity) context).isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Callers pass the button label first, as to showOkButtonDialog: message becomes the
            // title, suffix the body and title the button label.
            builder.setTitle(message)
                    .setMessage(suffix)
                    .setCancelable(false)
                    .setPositiveButton(title, (dialog, id) -> {
                        dialog.dismiss();
                        // The listener may be null. It runs after the dialog is dismissed.
                        if (listener != null){
                            listener.onOkClicked();
                        }
                    });

            AlertDialog alert = builder.create();


            alert.show();
        }
    }

    /**
     * Single callback fired by showOkButtonDialogWithNavigation after its button dismisses the
     * dialog.
     */
    public interface OnOkOptionSelected{
        void onOkClicked();
    }

    //common Timer with back action
    public static void finishActivityTimer(Activity activity, boolean logout){
        // Uses its own local Timer, not the shared field, so dismissTimer cannot cancel it. After
        // 3000 ms, on the Timer's background thread, it logs out and opens LoginActivity as a
        // fresh task if logout is true, then finishes the activity in either case.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if(logout) {
                    CommonUtils.logout(activity);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                activity.finish();
            }
        }, 3000);
    }

    //common Timer with forward action
    public static void startActivityTimer(Activity activity,Class targetClass){
        // Uses the same 3000 ms local-Timer pattern. CLEAR_TOP closes any activities above an
        // existing targetClass instance in the task before this activity finishes.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, targetClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }, 3000);
    }

    public static void startTimer(Context context, View view){
        // Lazily creates the shared Timer. Repeated calls before dismissTimer queue more tasks on
        // the same Timer, and each of them shows the loading snackbar in turn.
        if (timer == null){
            timer = new Timer();
        }
        // Runs on the Timer thread after 3000 ms. With showLoadingSnackBar's 500 ms post, the
        // snackbar appears about 3.5 s after the call, so work that calls dismissTimer sooner
        // never shows it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.displayErrorLog("startTimer", "startTimer");
                if (context != null) {
                    showLoadingSnackBar(context, view);
                }
            }
        }, 3000);
    }

    public static void dismissTimer(){
        LogUtil.displayErrorLog("dismissTimer", "dismissTimer");

        try {
            // Everything is skipped when no timer exists, so a snackbar shown without startTimer
            // is not hidden here. Cancel drops the pending 3000 ms task,
            // removeCallbacksAndMessages drops a 500 ms post still waiting, and dismissSnackbar
            // hides one already on screen.
            if (timer != null) {
                timer.cancel();
                timer = null;
                loadingHandler.removeCallbacksAndMessages(null);
                dismissSnackbar();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void dismissSnackbar() {
        // Dismisses the snackbar but keeps the reference, so later show calls dismiss it again.
        // Exceptions are printed, not rethrown.
        try {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The context must be an Activity; it is cast without a check. It posts to the main Looper,
     * since startTimer calls it from its Timer thread.
     */
    public static void showLoadingSnackBar(Context context, View view){

        try {
            // Any current snackbar is dismissed at once, while the new one is built 500 ms later
            // on the main thread. The finishing check runs at that later point, not now.
            if (snackbar != null) {
                dismissSnackbar();
            }
            loadingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context != null && !((Activity) context).isFinishing()) {
                        // LENGTH_INDEFINITE keeps it up until dismissTimer or dismissSnackbar
                        // hides it, or another show call replaces it. It is anchored on the
                        // content view, with text enlarged to 18.
                        snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), context.getResources().getString(R.string.please_wait), Snackbar.LENGTH_INDEFINITE);
                        View snackBarView = snackbar.getView();
                        TextView textView1 = snackBarView.findViewById(R.id.snackbar_text);
                        textView1.setTextSize(18);
                        snackBarView.setBackgroundColor(context.getResources().getColor(R.color.snackbar_loading));
                        snackbar.show();
                    }
                }
            }, 500);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showIndefiniteSnackBar(Context context, String message){

        // Runs synchronously, so it must be called on the main thread with an Activity, which is
        // cast without a check. The snackbar stays until dismissed or replaced, and uses the error
        // colour.
        try {
            if (snackbar != null) {
                dismissSnackbar();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (context != null) {
            if (!((Activity) context).isFinishing()) {
                snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
                View snackBarView = snackbar.getView();
                TextView textView1 = snackBarView.findViewById(R.id.snackbar_text);
                textView1.setTextSize(18);
                snackBarView.setBackgroundColor(context.getResources().getColor(R.color.snackbar_error));
                snackbar.show();
            }
        }
    }


    public static void showErrorSnackBar(Context context, View view, String message){

        try {
            if (snackbar != null) {
                dismissSnackbar();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // new Handler() binds to the calling thread's Looper, so callers need a Looper thread,
        // normally the main one. Because this handler is created outside the try, a missing Looper
        // propagates to the caller. The snackbar is shown for LENGTH_SHORT after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && !((Activity) context).isFinishing()) {
                    snackbar = Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
                    View snackBarView = snackbar.getView();
                    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                    textView.setTextSize(18);
                    snackBarView.setBackgroundColor(context.getResources().getColor(R.color.snackbar_error, null));
                    snackbar.show();
                }
            }
        }, 500);
    }



    public static void showSuccessSnackBar(Context context, View view, String message){

        try {
            if (snackbar != null) {
                dismissSnackbar();
            }
            // Follows the same 500 ms delayed pattern as showErrorSnackBar, but with the success
            // colour. Here the Handler is created inside the try, so a missing Looper is caught
            // and only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context != null && !((Activity) context).isFinishing()) {
                        snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
                        View snackBarView = snackbar.getView();
                        TextView textView1 = snackBarView.findViewById(R.id.snackbar_text);
                        textView1.setTextSize(18);
                        snackBarView.setBackgroundColor(context.getResources().getColor(R.color.snackbar_success));
                        snackbar.show();
                    }
                }
            }, 500);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showWarningSnackBar(Context context, String message){

        try {
            if (snackbar != null) {
                dismissSnackbar();
            }
            // Uses LENGTH_LONG, smaller size-14 text and the loading colour, and is delayed and
            // guarded like the others.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context != null && !((Activity) context).isFinishing()) {
                        snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        TextView textView1 = snackBarView.findViewById(R.id.snackbar_text);
                        textView1.setTextSize(14);
                        snackBarView.setBackgroundColor(context.getResources().getColor(R.color.snackbar_loading));
                        snackbar.show();
                    }
                }
            }, 500);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback for showTwoButtonDialog, with one method per button.
     */
    public interface OnAlertOptionSelection{
        void onPositiveButtonSelected();
        void onNegativeButtonSelected();
    }

    public static void bleFailedDialog(Activity activity, OnBLEFailedOptionSelection listener){

        // Checked before inflating, so no dialog is built for a dead Activity.
        if (activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A custom layout with no builder buttons. The dialog keeps the builder's default
        // cancelable setting, so back or an outside tap closes it with no callback.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_alert_ble_failed, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        // Each LED option dismisses the dialog and reports a string to the listener, which must be
        // non-null. Blue steady reports an empty string, while the other three report their
        // resource text.
        view.findViewById(R.id.blueSteady).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegativeButtonSelected("");
        });

        view.findViewById(R.id.blinkingSlow).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegativeButtonSelected(activity.getString(R.string.blinking_slow));
        });

        view.findViewById(R.id.blinkingFast).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegativeButtonSelected(activity.getString(R.string.blinking_fast));
        });

        view.findViewById(R.id.ledOff).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegativeButtonSelected(activity.getString(R.string.led_off));
        });

        dialog.show();
    }

    /**
     * One method serves all four LED choices in bleFailedDialog, which are told apart by the value
     * passed.
     */
    public interface OnBLEFailedOptionSelection{
        void onNegativeButtonSelected(String value);
    }
}
