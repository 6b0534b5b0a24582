/*
 * Lets an outside listener veto touch interception by this ViewPager, so that a child view can
 * keep gestures the pager would otherwise take for paging.
 */
package com.meldalio.android.junior.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptAbleViewPager extends ViewPager {

    public interface OnInterceptTouchEventListener {
        public boolean onInterceptTouchEvent(MotionEvent ev);
    }

    private OnInterceptTouchEventListener onInterceptTouchEventListener;

    public InterceptAbleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isTouchHandled = false;

        if (onInterceptTouchEventListener != null) {
            isTouchHandled = onInterceptTouchEventListener.onInterceptTouchEvent(event);
        }

        // A listener result of true makes the pager decline interception; without a listener, or
        // when it returns false, ViewPager's own decision applies.
        return (isTouchHandled ? false : super.onInterceptTouchEvent(event));
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener onInterceptTouchEvent) {
        this.onInterceptTouchEventListener = onInterceptTouchEvent;
    }

}
