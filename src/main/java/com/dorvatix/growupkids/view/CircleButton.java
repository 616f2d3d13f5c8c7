/*
 * An ImageView whose background, when it is an AnimationDrawable, plays only while the view is
 * pressed. initView stops it on its first frame at construction, and setPressed starts it on press
 * and rewinds it to the first frame on release.
 */
package com.dorvatix.growupkids.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.graphics.Color;

public class CircleButton extends ImageView {

    private static final int PRESSED_RING_ALPHA = 75;
    private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;
    private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;

    private static final int PRESSED_COLOR_LIGHTUP = 10;

    private Paint circlePaint;
    private Paint focusPaint;

    private int defaultColor = Color.BLACK;
    private int pressedColor;
    private int pressedRingRadius;
    private int pressedRingWidth;

    private ObjectAnimator pressedAnimator;
    private float animationProgress;

    private int centerX;
    private int centerY;
    private int outerRadius;
    private AnimationDrawable animationDrawable;

    public CircleButton(Context context) {
        super(context);
        initView();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        // The background must be null or an AnimationDrawable, otherwise this cast throws
        // ClassCastException; with attributes, any XML background is already set by the super
        // constructor.
        animationDrawable = (AnimationDrawable) getBackground();
        if (null != animationDrawable) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (null != animationDrawable) {
            if (pressed) {
                // start is only called when the animation is idle, so repeated press events leave
                // the running animation alone.
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                animationDrawable.stop();
                // stop alone would freeze on the current frame; selecting frame 0 restores the
                // resting image.
                animationDrawable.selectDrawable(0);
            }
        }
    }
}
