/*
 * Builds a small wait dialog in code on every show and keeps only the latest Dialog in a field;
 * isShowing and dismiss act on that field.
 */
package com.dranetix.nexxhome.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait dialog with a spinner and a message that the user cannot cancel. One instance is kept per
 * screen: show builds a new dialog on the given context and dismiss closes it.
 */
public class CustomProgressDialog {
    /**
     * Null before show and after dismiss. Call dismiss before calling show again, because show
     * overwrites this field.
     */
    private Dialog dialog;

    public void show(Context context, String message) {
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp in pixels, used for the outer padding and the gap before the text; for example,
        // density 2 gives 40px.
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(context);
        content.addView(progressBar);

        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setTextColor(Color.BLACK);
        // With one argument setTextSize uses sp, so the message follows the user's font scale.
        tvMessage.setTextSize(16);
        tvMessage.setPadding(padding, 0, 0, 0);
        content.addView(tvMessage);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            // A transparent window background hides the default dialog frame, so only the white
            // content shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither Back nor a tap outside closes it; only dismiss does.
        dialog.setCancelable(false);
        // Showing a dialog needs a context that can host a window, such as an Activity.
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulled so that isShowing returns false and a second dismiss does nothing.
            dialog = null;
        }
    }
}
