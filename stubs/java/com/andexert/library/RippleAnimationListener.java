/*
 * Stand-in for the ripple-effect library (com.github.traex.rippleeffect), which is not served here.
 * lollipin's keyboard buttons are told through it when a press has ended.
 */
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
