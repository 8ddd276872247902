/*
 * Stand-in for the ripple-effect library (com.github.traex.rippleeffect), which is not served here:
 * a plain RelativeLayout that draws no ripple and tells its listener when a press ends.
 */
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    private RippleAnimationListener listener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onRippleAnimationEnd();
        }
        return handled;
    }
}
