/*
 * Static helpers start animations on a given view: a 3D turn about its centre, a fade between full
 * and 40% opacity, an upward slide that ends by hiding the view, and a vertical translation. Two
 * no-op listener adapters let callers override single callbacks.
 */
package com.dorvatix.growupkids.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.dorvatix.growupkids.workspace.Rotate3dAnimation;
import com.nineoldandroids.animation.Animator;

public class AnimUtil {

    /**
     * Milliseconds used by the fade and both slides; the 3D turn uses its own 300 ms.
     */
    private final static int Duration = 500;

    public static void rotateX3d(View view, float fromDegrees, float toDegrees, Animation.AnimationListener listener) {
        // The pivot is half the measured size, so the view must be measured first, or the turn
        // runs about its top-left corner.
        Rotate3dAnimation anim = new Rotate3dAnimation(fromDegrees, toDegrees, view.getMeasuredWidth() / 2,
                view.getMeasuredHeight() / 2);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    public static void alpha(View view, boolean isShow, Animation.AnimationListener listener) {
        float start = 1.0f;
        float end = 0.4f;
        // Showing goes from 0.4 to 1.0 and hiding from 1.0 to 0.4; fill-after is off, so the
        // view's own alpha returns when the fade ends.
        if (isShow) {
            start = 0.4f;
            end = 1.0f;
        }
        AlphaAnimation alpha = new AlphaAnimation(start, end);
        alpha.setDuration(Duration);
        alpha.setFillAfter(false);
        alpha.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            alpha.setAnimationListener(listener);
        }
        view.startAnimation(alpha);
    }

    public static void translateOut(final View view) {
        // X stays 0; Y ends at -1 of the view's own height, so the view slides up by exactly its
        // height.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        translateAnimation.setDuration(Duration);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new AnimationListenerDef() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The animation moves only the drawing, so GONE is set at the end to free the
                // layout space.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(translateAnimation);
    }

    public static void translateIn(View view, float y) {
        // Given one value, the animator starts from the current translationY and changes the real
        // property, not just the drawing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                y);
        animator.setDuration(Duration);
        animator.start();
    }

    public static class AnimationListenerDef implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    }

    public static class AnimatorListenerDef implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }
}
