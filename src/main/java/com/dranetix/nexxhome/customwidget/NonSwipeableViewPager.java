/*
 * Turns off user paging: neither touch hook lets a gesture reach the ViewPager's own drag
 * handling, so only code changes the page.
 */
package com.dranetix.nexxhome.customwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that the user cannot swipe: pages change only when the code calls setCurrentItem.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false never takes touches from the child pages, so their own clicks and
        // scrolls keep working.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also drops touches that reach the pager itself, so no drag can ever
        // start.
        return false;
    }
}
