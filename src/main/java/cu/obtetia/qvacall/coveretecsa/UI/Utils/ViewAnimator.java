/*
 * Animates a view's layout height to reveal or hide it, and scrolls a NestedScrollView to a child.
 * Expansion measures the content height and grows the view from zero. Collapse shrinks it from its
 * current measured height and then sets it GONE. Both run at one density-independent pixel per
 * millisecond.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimator {
    public interface AnimationCallback{
        void onDone();
    }

    public static void expandView(final View v, final AnimationCallback callback) {

        Animation a = buildExpandAnimation(v);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                   // Fires once the height has been restored to wrap-content at the end of the
                   // animation; callback must be non-null.
                   callback.onDone();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(a);
    }

    public static void scrollToView(final NestedScrollView scrollView, final View view) {

        // Posted so it runs after pending layout, when view.getBottom() reflects the laid-out
        // position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(500, view.getBottom());
            }
        });

    }


    private static Animation buildExpandAnimation(final View v)
    {
        // The view is measured before its height is zeroed, since targetHeight is the content
        // height the animation grows to.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // At the end the height returns to WRAP_CONTENT so later content changes can
                // resize the view; before that it grows linearly, so a 300 px target at 0.5 gives
                // 150 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration is the height in dp as milliseconds, so 300 px at density 2.0 lasts 150 ms.
        v.startAnimation(a);
        return a;
    }

    public static void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Shrinks linearly from the starting height, so 300 px at 0.25 gives 300 - 75
                    // = 225 px; at 1 the view is set GONE instead of zero height, so it takes no
                    // space.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }



}
