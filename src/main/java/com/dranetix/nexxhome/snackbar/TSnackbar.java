/*
 * Builds its whole bar in code rather than from a layout; make finds the window's content frame,
 * fills in the message and returns the bar for chaining with setActionTextColor. show and dismiss
 * add the bar to that frame and take it off again, each guarded by whether the bar already has a
 * parent, so repeating either call does nothing more.
 */
package com.dranetix.nexxhome.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetix.nexxhome.R;

/**
 * A snackbar shown at the top of the screen: a plain bar with a message (R.id.snackbar_text) and
 * an action button (R.id.snackbar_action), laid over the activity's content view. It stays until
 * dismiss is called; callers only use the indefinite length.
 */
public class TSnackbar {
    /**
     * The activity's content frame; the bar is its child only while shown.
     */
    private final ViewGroup parent;
    private final LinearLayout view;

    private TSnackbar(ViewGroup parent) {
        this.parent = parent;
        float density = parent.getResources().getDisplayMetrics().density;
        // 12 dp turned into pixels: on a density 2.0 screen that is 24 px at the sides and 12 px
        // at top and bottom.
        int padding = (int) (12 * density);

        view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setBackgroundColor(Color.DKGRAY);

        TextView messageView = new TextView(parent.getContext());
        // The ids let make and setActionTextColor find the two children again through findViewById
        // instead of holding them in fields.
        messageView.setId(R.id.snackbar_text);
        messageView.setTextColor(Color.WHITE);
        // Zero width with weight 1 gives the message all the space the button leaves, so long text
        // wraps rather than pushing the button off the bar.
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button actionView = new Button(parent.getContext());
        actionView.setId(R.id.snackbar_action);
        actionView.setBackgroundColor(Color.TRANSPARENT);
        view.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The bar goes on the content view of the window that holds the given view.
     *
     * @throws IllegalArgumentException when the view is null or not inside an activity window.
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        // The null check comes first so getRootView is never called on null; the content frame is
        // looked up from the root so any view in the window leads to the same parent.
        if (view == null || !(view.getRootView().findViewById(android.R.id.content) instanceof ViewGroup)) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        TSnackbar snackbar = new TSnackbar((ViewGroup) view.getRootView().findViewById(android.R.id.content));
        ((TextView) snackbar.view.findViewById(R.id.snackbar_text)).setText(text);
        return snackbar;
    }

    public TSnackbar setActionTextColor(int color) {
        ((Button) view.findViewById(R.id.snackbar_action)).setTextColor(color);
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * Adds the bar on top of the content; a bar already shown stays as it is.
     */
    public void show() {
        if (view.getParent() == null) {
            // Gravity.TOP pins the bar to the top edge at full width, and being added last to the
            // frame it draws over the content.
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void dismiss() {
        // Skips removal when the bar is not shown, so dismiss before show or twice in a row does
        // nothing.
        if (view.getParent() != null) {
            parent.removeView(view);
        }
    }

    /**
     * Listener for the bar being shown and dismissed. Both methods do nothing unless overridden.
     */
    public abstract static class Callback {
        public void onShown(TSnackbar snackbar) {
        }

        public void onDismissed(TSnackbar snackbar, int event) {
        }
    }
}
