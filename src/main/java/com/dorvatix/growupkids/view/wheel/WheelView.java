/*
 * Arranges adapter-supplied row views around a current index and moves them with drags, flings and
 * programmatic scrolls. Only rows within VISIBLE_HALF of currentItem exist as children, kept in a
 * SparseArray by index. updateItems adds and removes rows whenever currentItem changes, and
 * onLayout stacks them around the centre. Smaller moves within half a row are made with scrollTo,
 * not relayout. The scroll arithmetic matches the text wheel: doScroll adds deltas, switches
 * currentItem past half a row and clamps at the list ends, while a Scroller plus a runnable drive
 * flings, snaps and scrollToItem.
 */
package com.dorvatix.growupkids.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dorvatix.growupkids.view.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 条目为 View 的滚轮（不循环）：当前项在中间，上下各显示 VISIBLE_HALF 条，
 * 条目是 WheelItemView 时按离中间的距离换背景。拖动或快速滑动后停在最近的一项上，
 * 点击条目通知 OnWheelClickedListener。
 */
public class WheelView extends ViewGroup {

	/** 中间项上下各显示的条数（背景 bg0、bg1/bg1n、bg2/bg2n） */
	private static final int VISIBLE_HALF = 2;
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int itemHeight;
	/** 当前项离中线的偏移（像素），向下为正，不超过半条 */
	private int scrollingOffset;
	private int lastScrollY;
	/** 下标 -> 条目（越界的下标是空条目） */
	private final SparseArray<View> items = new SparseArray<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		removeAllViews();
		items.clear();
		updateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * 滚动到 index 项
	 */
	public void scrollToItem(int index) {
		lastScrollY = 0;
		// For example, from item 3 to item 1 with 100 px rows and offset 0, this scrolls +200,
		// moving the content down two rows.
		scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight - scrollingOffset, SCROLL_DURATION);
		postOnAnimation(animation);
	}

	/**
	 * 按当前项补齐可见条目，去掉移出的，并重设各条背景
	 */
	private void updateItems() {
		int first = currentItem - VISIBLE_HALF;
		int last = currentItem + VISIBLE_HALF;
		// Walks backwards because removeAt shifts the positions of later entries.
		for (int k = items.size() - 1; k >= 0; k--) {
			int index = items.keyAt(k);
			if (index < first || index > last) {
				removeView(items.valueAt(k));
				items.removeAt(k);
			}
		}
		for (int i = first; i <= last; i++) {
			View view = items.get(i);
			if (view == null) {
				if (i >= 0 && i < viewAdapter.getItemsCount()) {
					// convertView is always null here, so the adapter builds a new view for each
					// row entering the window.
					view = viewAdapter.getItem(i, null, this);
				} else {
					view = viewAdapter.getEmptyItem(null, this);
				}
				items.put(i, view);
				addView(view);
			}
			if (view instanceof WheelItemView) {
				((WheelItemView) view).resetBackgroud(i, currentItem);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		View middle = items.get(currentItem);
		// Every row is laid out at the current row's measured height; before any adapter is set
		// this is 0.
		itemHeight = middle == null ? 0 : middle.getMeasuredHeight();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * (2 * VISIBLE_HALF + 1), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows are placed by index distance from the current row; the sub-row offset comes from
		// scrollTo in doScroll, not from layout.
		int middleTop = (b - t - itemHeight) / 2;
		for (int k = 0; k < items.size(); k++) {
			int top = middleTop + (items.keyAt(k) - currentItem) * itemHeight;
			items.valueAt(k).layout(0, top, r - l, top + itemHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return super.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// 松手且没有快速滑动时，回到最近的整项
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * 内容移动 delta 像素（向下为正），偏移过半条即换当前项，两端最多拉出半条
	 */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int steps = Math.round((float) scrollingOffset / itemHeight);
		int pos = currentItem - steps;
		if (pos < 0 || pos >= count) {
			pos = pos < 0 ? 0 : count - 1;
			steps = currentItem - pos;
			scroller.forceFinished(true);
		}
		scrollingOffset -= steps * itemHeight;
		scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
		// Rows are rebuilt and relaid out only when the current index actually changes.
		if (pos != currentItem) {
			currentItem = pos;
			updateItems();
			requestLayout();
		}
		// A negative scroll value moves the children down by the offset.
		scrollTo(0, -scrollingOffset);
	}

	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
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
				justify();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			removeCallbacks(animation);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			postOnAnimation(animation);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点中的条目：相对中间项的条数
			int middleTop = (getHeight() - itemHeight) / 2 + scrollingOffset;
			// For example, with a 500 px view, 100 px rows and offset 0, middleTop is 200; a tap
			// at y = 120 gives floor(-0.8) = -1, the row above the current one.
			int index = currentItem + (int) Math.floor((e.getY() - middleTop) / itemHeight);
			// Taps on filler rows outside the list are ignored.
			if (index >= 0 && index < viewAdapter.getItemsCount()) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(WheelView.this, index);
				}
			}
			return true;
		}
	};
}
