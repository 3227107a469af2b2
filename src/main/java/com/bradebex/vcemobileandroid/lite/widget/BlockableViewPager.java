/*
 * Adds one flag that, when set, makes both touch hooks report events as unhandled. The pager then
 * neither intercepts nor scrolls on swipes, while its children still receive touches.
 */
package com.bradebex.vcemobileandroid.lite.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipes can be switched off; setCurrentItem keeps working.
 */
public class BlockableViewPager extends ViewPager {

    private boolean shouldBlockSwipeEvents = false;

    public BlockableViewPager(Context context) {
        super(context);
    }

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldBlockSwipeEvents(boolean shouldBlockSwipeEvents) {
        this.shouldBlockSwipeEvents = shouldBlockSwipeEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while swipes are blocked the pager's own gesture tracking
        // never sees the event.
        return !shouldBlockSwipeEvents && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !shouldBlockSwipeEvents && super.onTouchEvent(event);
    }
}
