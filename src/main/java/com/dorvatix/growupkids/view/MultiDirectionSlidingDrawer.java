/*
 * Lays out a handle and a content child along one axis and moves them together as a sliding
 * drawer, driven by touch or by a timed animation. One position value is shared by all the code:
 * it is the handle's distance from the start edge, mirrored when inverted. onInterceptTouchEvent
 * claims a down on the handle, onTouchEvent drags position between openPosition and
 * closedPosition, and animateTo steps it toward a target in posted frames. Every move goes through
 * place, which lays out both children; finish then settles expanded and fires the open or close
 * listener.
 */
package com.dorvatix.growupkids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.client.growupkids.R;

/**
 * 四个方向的抽屉：子控件 handle（把手）和 content（内容），由属性 handle、content 指定。
 * direction：0 rightToLeft，1 bottomToTop（默认），2 leftToRight，3 topToBottom，即关闭时把手所在的边朝打开方向拉。
 * 下面的位置都按 bottomToTop 计算（把手前沿到起始边的距离），反方向时镜像。
 * 把手隐藏（showHandle(false)）时它的区域仍可点击、拖动。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    private static final int BOTTOM_TO_TOP = 1;
    private static final int LEFT_TO_RIGHT = 2;
    private static final int TOP_TO_BOTTOM = 3;
    private static final int ANIMATION_DURATION = 300;
    private static final int FRAME_DELAY = 16;

    /**
     * vertical picks the axis; inverted marks the two directions whose positions are mirrored in
     * place.
     */
    private final boolean vertical;
    private final boolean inverted;
    private final int handleId;
    private final int contentId;
    private final int bottomOffset;
    private final int topOffset;
    private final boolean allowSingleTap;
    private final boolean animateOnClick;
    /**
     * Finger travel up to this distance counts as a tap, not a drag.
     */
    private final int touchSlop;

    private View handle;
    private View content;
    /** 把手位置，-1 表示还没布局 */
    private int position = -1;
    private boolean expanded;
    private boolean tracking;
    /**
     * moved means the current touch passed touchSlop; scrolling means onScrollStarted was sent and
     * onScrollEnded is still due.
     */
    private boolean moved;
    private boolean scrolling;
    private boolean animating;
    private float downAxis;
    private int downPosition;
    /**
     * The pending frame Runnable; removeCallbacks on it stops a running animation.
     */
    private Runnable animation;

    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;
    private OnDrawerScrollListener scrollListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
        vertical = direction == BOTTOM_TO_TOP || direction == TOP_TO_BOTTOM;
        inverted = direction == TOP_TO_BOTTOM || direction == LEFT_TO_RIGHT;
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        bottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
        topOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
        allowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
        animateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        content = findViewById(contentId);
        // 打开时点在内容上的触摸不落到抽屉下面的界面
        content.setClickable(true);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
        scrollListener = listener;
    }

    public View getHandle() {
        return handle;
    }

    public void showHandle(boolean show) {
        // INVISIBLE keeps the handle measured and laid out, so positions and its hit area stay the
        // same.
        handle.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public boolean isOpened() {
        return expanded;
    }

    public void animateClose() {
        // Runs even when the drawer is already closed; finish then reports the scroll end but
        // fires no close event.
        animateTo(false, ANIMATION_DURATION);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        // 内容占去把手和 topOffset 之后的全部长度
        int length = (vertical ? height : width) - handleSize() - topOffset;
        // Example: height 800, handle 50 and topOffset 0 give content 750, which fills the space
        // from below the handle to the far edge when open.
        content.measure(MeasureSpec.makeMeasureSpec(vertical ? width : length, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(vertical ? length : height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While dragging or animating, the current position is kept so that a relayout does not
        // snap the drawer to its resting place.
        if (tracking || animating) {
            place(position);
        } else {
            place(expanded ? openPosition() : closedPosition());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down is intercepted; once this returns true, the rest of the gesture goes to
        // onTouchEvent.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Rect frame = new Rect();
        handle.getHitRect(frame);
        if (!frame.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        // A touch on the handle stops a running animation and holds the drawer where it is, so the
        // drag starts from that position.
        removeCallbacks(animation);
        animating = false;
        tracking = true;
        moved = false;
        downAxis = axis(ev);
        downPosition = position;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        // Position grows toward the closed side. For bottomToTop, dragging down raises Y and the
        // position; for the inverted directions the sign flips.
        int delta = (int) (inverted ? downAxis - axis(ev) : axis(ev) - downAxis);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(delta) > touchSlop) {
                    moved = true;
                    startScroll();
                }
                if (moved) {
                    // Clamped between openPosition, the smaller value, and closedPosition, for
                    // example 0 to 750.
                    move(Math.max(openPosition(), Math.min(closedPosition(), downPosition + delta)), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // Example: with open 0 and closed 750, a release at 300 opens the drawer and a
                // release at 400 closes it.
                if (moved) {
                    // 过半即打开，否则收回
                    animateTo(position < (openPosition() + closedPosition()) / 2, ANIMATION_DURATION);
                } else if (allowSingleTap) {
                    // A tap without a drag toggles the drawer; with animateOnClick false, duration
                    // 0 jumps straight to the end.
                    animateTo(!expanded, animateOnClick ? ANIMATION_DURATION : 0);
                }
                break;
        }
        return true;
    }

    private void animateTo(final boolean open, final int duration) {
        removeCallbacks(animation);
        startScroll();
        animating = true;
        final int from = position;
        final int to = open ? openPosition() : closedPosition();
        final long start = SystemClock.uptimeMillis();
        animation = new Runnable() {
            @Override
            public void run() {
                // Progress is linear in elapsed time; duration 0 gives 1, so the first run
                // finishes at once.
                float fraction = duration == 0 ? 1 : (SystemClock.uptimeMillis() - start) / (float) duration;
                if (fraction < 1) {
                    // Example: from 750 to 0 over 300 ms, at 150 ms the handle is placed at 750 +
                    // (−750 × 0.5) = 375.
                    move(from + (int) ((to - from) * fraction), open);
                    postDelayed(this, FRAME_DELAY);
                } else {
                    animating = false;
                    finish(open);
                }
            }
        };
        // The first frame runs synchronously; later frames are posted every FRAME_DELAY ms until
        // the time is up.
        animation.run();
    }

    private void finish(boolean open) {
        // Places the drawer exactly on the target, since the last timed frame can stop short of
        // it.
        move(open ? openPosition() : closedPosition(), open);
        scrolling = false;
        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
        // The scroll end is always reported, but the open and close listeners fire only when the
        // state really changes.
        if (expanded == open) {
            return;
        }
        expanded = open;
        if (open && openListener != null) {
            openListener.onDrawerOpened();
        } else if (!open && closeListener != null) {
            closeListener.onDrawerClosed();
        }
    }

    private void startScroll() {
        // The flag makes one drag or animation send onScrollStarted only once; finish clears it.
        if (!scrolling) {
            scrolling = true;
            if (scrollListener != null) {
                scrollListener.onScrollStarted();
            }
        }
    }

    /**
     * 移动把手；report 时把打开的百分比（0 关闭，100 打开）交给 onScroll。
     * 拖动和打开的动画会报告，收起的动画不报告。
     */
    private void move(int newPosition, boolean report) {
        place(newPosition);
        if (report && scrollListener != null) {
            float range = closedPosition() - openPosition();
            // Example: closed 750, open 0 and position 375 give 100 × 375 / 750 = 50 percent.
            scrollListener.onScroll((int) (100f * (closedPosition() - newPosition) / range));
        }
    }

    private void place(int newPosition) {
        position = newPosition;
        int length = vertical ? getHeight() : getWidth();
        int cross = vertical ? getWidth() : getHeight();
        int handleCross = vertical ? handle.getMeasuredWidth() : handle.getMeasuredHeight();
        int contentSize = vertical ? content.getMeasuredHeight() : content.getMeasuredWidth();
        // Non-inverted, the handle starts at the position and the content follows it. Inverted,
        // the layout mirrors: with length 800 and handle 50, position 0 puts the handle at 750 and
        // the 750-long content at 0 to 750.
        int handleStart = inverted ? length - newPosition - handleSize() : newPosition;
        int contentStart = inverted ? handleStart - contentSize : newPosition + handleSize();
        // The handle is centered across the axis; the content fills the full cross size.
        layoutChild(handle, handleStart, handleSize(), (cross - handleCross) / 2, handleCross);
        layoutChild(content, contentStart, contentSize, 0, cross);
        invalidate();
    }

    private void layoutChild(View child, int start, int size, int crossStart, int crossSize) {
        if (vertical) {
            child.layout(crossStart, start, crossStart + crossSize, start + size);
        } else {
            child.layout(start, crossStart, start + size, crossStart + crossSize);
        }
    }

    private float axis(MotionEvent ev) {
        return vertical ? ev.getY() : ev.getX();
    }

    private int handleSize() {
        return vertical ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
    }

    private int openPosition() {
        return topOffset;
    }

    private int closedPosition() {
        // bottomOffset pushes the closed handle past the edge. Height 800 with handle 50 gives 750
        // at offset 0 and 770 at offset 20.
        return (vertical ? getHeight() : getWidth()) + bottomOffset - handleSize();
    }

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();

        void onScroll(int percent);
    }
}
