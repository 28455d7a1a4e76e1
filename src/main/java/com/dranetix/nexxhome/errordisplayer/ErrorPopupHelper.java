/*
 * Builds each popup from scratch: a padded black TextView sized to the field and shown as a
 * drop-down of it, with errorPopup holding the one that is open.
 */
package com.dranetix.nexxhome.errordisplayer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows an input error in an ErrorPopup under the field. Only one error is shown at a time: each
 * call closes the previous popup, and a null or empty message only closes it.
 */
public class ErrorPopupHelper {
    private ErrorPopup errorPopup;

    public void setError(TextView view, CharSequence error) {
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
        errorPopup = null;
        if (TextUtils.isEmpty(error)) {
            return;
        }

        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        TextView errorText = new TextView(context);
        errorText.setText(error);
        errorText.setTextColor(Color.BLACK);
        // Rounds 8 dp to pixels; at density 2.75 this is 22 + 0.5 = 22.5, which the cast cuts to
        // 22 px.
        int padding = (int) (8 * density + 0.5f);
        errorText.setPadding(padding, padding, padding, padding);

        // The popup is as wide as the field (200 dp before the field is laid out) and as tall as
        // the wrapped text.
        int width = view.getWidth() > 0 ? view.getWidth() : (int) (200 * density + 0.5f);
        errorPopup = new ErrorPopup(errorText, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorPopup.setFocusable(false);
        // The popup is neither focusable nor tied to the keyboard, so the field keeps focus and
        // typing goes on while the error shows.
        errorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        errorPopup.showAsDropDown(view, 0, 0);
        // isAboveAnchor is only known after showAsDropDown has placed the popup, which is why this
        // call comes last.
        errorPopup.fixDirection(errorPopup.isAboveAnchor());
    }
}
