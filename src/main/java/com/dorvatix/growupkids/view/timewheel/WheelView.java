/*
 * Draws text rows from a WheelAdapter, highlights the centre row over a drawable, and turns drags
 * and flings into a row offset. The position is currentItem plus scrollingOffset. doScroll adds
 * pixel deltas, moves currentItem whenever the offset passes half a row, and keeps the offset
 * within plus or minus half a row. A Scroller drives flings and the final snap: the animation
 * runnable feeds its deltas to doScroll every frame, then calls justify() to scroll back to offset
 * 0. Listeners hear every change of currentItem, from touch or from setCurrentItem.
 */
package com.dorvatix.growupkids.view.timewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.client.growupkids.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮：中间一条是当前项（高亮），拖动或快速滑动后停在最近的一项上，可循环。
 * 当前项变化时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

    /** 文字大小（像素），WheelTime 按 dimen 设置 */
    public static int TEXT_SIZE = 24;
    /** 可见条数 */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int VALUE_TEXT_COLOR = 0xFF333333;
    /** 回到整项位置的时长（毫秒） */
    private static final int JUSTIFY_DURATION = 400;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean isCyclic;
    /** 当前项离中线的偏移（像素），向下为正，不超过半条 */
    private int scrollingOffset;
    /**
     * The Scroller's previous Y value, so each frame passes only the difference to doScroll; it is
     * reset to 0 whenever a scroll starts from 0.
     */
    private int lastScrollY;

    private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable centerDrawable;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsPaint.setColor(ITEMS_TEXT_COLOR);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(VALUE_TEXT_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val_time);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 直接停到 index 上（无动画），有变化时通知监听
     */
    public void setCurrentItem(int index) {
        // The offset is cleared first so the new current row is drawn exactly on the centre line.
        scrollingOffset = 0;
        changeCurrent(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeCurrent(int index) {
        // Setting the same index again notifies no one; no range check is made here.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemHeight() {
        // For example, a text size of 24 gives 48 px rows and a measured height of 240 for five
        // rows.
        return TEXT_SIZE * 2;
    }

    /**
     * 循环时下标取模；不循环时越界返回 null（不画）
     */
    private String getTextItem(int index) {
        int count = adapter.getItemsCount();
        if (isCyclic) {
            // The double modulo keeps negative indexes in range: -1 with 10 items gives (-1 % 10 +
            // 10) % 10 = 9.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One text-size unit per character plus one spare. For example, 4 characters at 24 give
        // 120 px.
        int width = TEXT_SIZE * (adapter.getMaximumLength() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        int center = getHeight() / 2;
        centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
        centerDrawable.draw(canvas);

        itemsPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // 文字竖直居中于条目
        float baseline = center + scrollingOffset - (fm.ascent + fm.descent) / 2;
        // Draws 3 rows on each side, one more than fit, so the row sliding in during a drag is
        // already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getTextItem(currentItem + i);
            if (text != null) {
                canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight, i == 0 ? valuePaint : itemsPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // 松手且没有快速滑动时，回到最近的整项
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * 内容移动 delta 像素（向下为正），偏移过半条即换当前项
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = adapter.getItemsCount();
        scrollingOffset += delta;
        // For example, with 48 px rows, an offset of 30 gives steps = round(0.625) = 1; the
        // previous row becomes current and the offset drops to 30 - 48 = -18.
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int pos = currentItem - steps;
        if (isCyclic) {
            pos = (pos % count + count) % count;
        } else if (pos < 0 || pos >= count) {
            // 不循环时停在两端
            pos = pos < 0 ? 0 : count - 1;
            steps = currentItem - pos;
            scroller.forceFinished(true);
        }
        scrollingOffset -= steps * itemHeight;
        // At the ends of a non-cyclic wheel, this clamp caps the overscroll at half a row.
        scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
        changeCurrent(pos);
        invalidate();
    }

    private void justify() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            // Scrolls from 0 to -offset, so the deltas fed to doScroll add up to exactly the
            // amount needed to return to 0.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            postOnAnimation(animation);
        }
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                postOnAnimation(this);
            } else {
                // After a fling, this starts the snap; after the snap itself ends the offset is 0,
                // so justify starts nothing and the loop stops.
                justify();
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any fling or snap so the finger takes over.
            scroller.forceFinished(true);
            removeCallbacks(animation);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous Y minus the current Y, so negating it gives content
            // movement with positive meaning down; the int cast drops fractions.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Unbounded limits; the list ends are handled in doScroll.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            postOnAnimation(animation);
            return true;
        }
    };
}
