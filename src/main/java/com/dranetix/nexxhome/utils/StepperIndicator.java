/*
 * A custom View whose only state is stepCount, currentStep and labels; each setter asks for a
 * redraw, and those that change the height also ask for layout. onMeasure sizes the height from
 * the circle radius plus one label line, onDraw places steps in equal-width columns through stepX,
 * and onTouchEvent maps a tap back to a column with the inverse formula. setViewPager ties
 * currentStep to the pager's selection and fixes the count once when the adapter is already set;
 * later adapter changes are not followed.
 */
package com.dranetix.nexxhome.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dranetix.nexxhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of numbered step circles joined by a line, with a label under each. Steps up to the current
 * one are drawn in the app colour, later ones in grey. It follows the pages of the ViewPager it is
 * given, and a tap on a step is handed to the step click listeners.
 */
public class StepperIndicator extends View {

    /**
     * Told which step the user tapped.
     */
    public interface OnStepClickListener {
        void onStepClicked(int step);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnStepClickListener> onStepClickListeners = new ArrayList<>();
    private final float density;
    private final int doneColor;
    /**
     * Grey for circles and lines of steps not yet reached.
     */
    private final int todoColor = 0xFFBDBDBD;
    private int stepCount;
    private int currentStep;
    private CharSequence[] labels;

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        doneColor = ContextCompat.getColor(context, R.color.colorPrimary);
        linePaint.setStrokeWidth(2 * density);
        numberPaint.setColor(0xFFFFFFFF);
        numberPaint.setTextSize(12 * density);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(0xFF5C5C5C);
        labelPaint.setTextSize(11 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Follows the pager: the selected page becomes the current step. The step count is the
     * pager's page count, less its last page when keepLastPage is true (that page then has no
     * step of its own).
     */
    public void setViewPager(ViewPager pager, boolean keepLastPage) {
        if (pager.getAdapter() != null) {
            // With 4 pages and keepLastPage true the count is 3; selecting page 3 then sets
            // currentStep 3 and all three steps draw as done.
            setStepCount(pager.getAdapter().getCount() - (keepLastPage ? 1 : 0));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page index becomes the step index as it is, with no clamping to stepCount.
                setCurrentStep(position);
            }
        });
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        requestLayout();
        invalidate();
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        // Only colours change, so a redraw without a new layout is enough.
        invalidate();
    }

    public void setLabels(CharSequence[] labels) {
        this.labels = labels;
        // Labels add a text line to the height, so layout is redone as well as drawing.
        requestLayout();
        invalidate();
    }

    public void addOnStepClickListener(OnStepClickListener listener) {
        onStepClickListeners.add(listener);
    }

    private float radius() {
        return 12 * density;
    }

    private float stepX(int step) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centre of column step: with a width of 300 and 3 steps the columns are 100 wide and step
        // 1 sits at left padding plus 150. A count of 0 would divide by zero, but onDraw calls
        // this only inside its loop.
        return getPaddingLeft() + width * (step + 0.5f) / stepCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getPaddingBottom() + (int) (2 * radius());
        if (labels != null) {
            // ascent is negative, so descent minus ascent is one label line, added below a 4 dp
            // gap under the circles.
            height += (int) (4 * density - labelPaint.ascent() + labelPaint.descent());
        }
        // Width takes what the parent offers; height uses an exact spec as given, otherwise the
        // computed height, capped by an AT_MOST limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = radius();
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < stepCount; i++) {
            float cx = stepX(i);
            // A step counts as done when its index is at or below currentStep: with currentStep 1,
            // steps 0 and 1 take the app colour.
            int color = i <= currentStep ? doneColor : todoColor;
            if (i + 1 < stepCount) {
                // The line to the next step is coloured only when both ends are done (i <
                // currentStep); it runs between the circle edges, not the centres.
                linePaint.setColor(i < currentStep ? doneColor : todoColor);
                canvas.drawLine(cx + radius, cy, stepX(i + 1) - radius, cy, linePaint);
            }
            circlePaint.setColor(color);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            canvas.drawText(String.valueOf(i + 1), cx,
                    cy - (numberPaint.ascent() + numberPaint.descent()) / 2, numberPaint);
            // Steps beyond the end of the labels array are drawn without a label.
            if (labels != null && i < labels.length) {
                canvas.drawText(labels[i].toString(), cx,
                        cy + radius + 4 * density - labelPaint.ascent(), labelPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no steps the gesture is declined, so the touch goes on to the parent.
        if (stepCount <= 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Inverse of stepX: with a width of 300, 3 steps and no padding, x = 210 gives 210 * 3
            // / 300 = 2.1, truncated to step 2. The cast truncates toward zero, so a tap less than
            // one column left of the padding also gives step 0.
            int step = (int) ((event.getX() - getPaddingLeft()) * stepCount / width);
            if (step >= 0 && step < stepCount) {
                for (OnStepClickListener listener : onStepClickListeners) {
                    listener.onStepClicked(step);
                }
            }
        }
        // Claiming every event, ACTION_DOWN included, is what makes the later ACTION_UP arrive
        // here.
        return true;
    }
}
