package com.dranetix.nexxhome.errordisplayer;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranetix.nexxhome.R;

/**
 * Custom popup window to display our error message over an input field.
 */
public class ErrorPopup extends PopupWindow {
    private final TextView mView;

    // True when the popup is displayed on top of the error anchor view
    private boolean mAbove = false;

    public ErrorPopup(TextView v, int width, int height) {
        super(v, width, height);
        mView = v;
        // Start with the background pointing down at the anchor
        mView.setBackgroundResource(R.drawable.popup_inline_error_holo_light_am);
    }

    /**
     * Records which side of the anchor the popup sits on and swaps in the matching background, so
     * the pointer faces the anchor.
     */
    public void fixDirection(boolean above) {
        mAbove = above;
        if (above) {
            mView.setBackgroundResource(R.drawable.popup_inline_error_above_holo_light_am);
        } else {

            mView.setBackgroundResource(R.drawable.popup_inline_error_holo_light_am);
        }
    }

    @Override
    public void update(int x, int y, int w, int h, boolean force) {
        super.update(x, y, w, h, force);

        // This updates the background on show, if necessary.
        boolean above = isAboveAnchor();
        // Only reset the background when the side has changed since the last recorded one, not on
        // every position update.
        if (above != mAbove) {
            fixDirection(above);
        }
    }
}
