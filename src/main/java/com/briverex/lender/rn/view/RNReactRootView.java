/*
 * A React Native root view whose touch interception can be switched off by a flag. While the flag
 * is set, onInterceptTouchEvent gives the superclass a cancelled copy of each event, so any
 * gesture it was tracking ends, and then returns false so the event goes on to the children.
 * Otherwise it defers to the superclass.
 */
package com.briverex.lender.rn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.react.ReactRootView;

public class RNReactRootView extends ReactRootView {

    /**
     * False by default, so the view acts like a plain ReactRootView until the setter turns it on.
     */
    private boolean isDisallowInterceptTouchEvent = false;

    public RNReactRootView(Context context) {
        super(context);
    }

    public RNReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RNReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (isDisallowInterceptTouchEvent) {
            MotionEvent newEvent = MotionEvent.obtain(ev);
            newEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.onInterceptTouchEvent(newEvent);
            // The copy came from obtain, so it is recycled once the superclass has seen it.
            newEvent.recycle();
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public boolean isDisallowInterceptTouchEvent() {
        return isDisallowInterceptTouchEvent;
    }

    public void setDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
        isDisallowInterceptTouchEvent = disallowInterceptTouchEvent;
    }
}
