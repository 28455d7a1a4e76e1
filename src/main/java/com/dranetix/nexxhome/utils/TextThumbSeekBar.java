/*
 * onDraw lets SeekBar draw the track and thumb first, then writes getProgress over the thumb's
 * centre so the number moves with the thumb; with no thumb drawable the number sits at the middle
 * of the view.
 */
package com.dranetix.nexxhome.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that writes its current value as text on the thumb.
 */
public class TextThumbSeekBar extends SeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFF000000);
        // scaledDensity makes the 12 follow the user's font size setting, as sp units do.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(getProgress());
        float x;
        float y;
        if (getThumb() != null) {
            Rect bounds = getThumb().getBounds();
            // Thumb bounds are relative to the track area, which starts after the left padding and
            // is shifted by the thumb offset, so these terms turn them into view coordinates.
            x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
            y = getPaddingTop() + bounds.exactCenterY();
        } else {
            x = getWidth() / 2f;
            y = getHeight() / 2f;
        }
        // Raising the baseline by half of ascent plus descent centres the digits vertically on y.
        canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
