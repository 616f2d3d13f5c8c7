/*
 * A RecyclerView strip whose items can be long-pressed and dragged up into the paired GalleryFlow,
 * and which receives items dragged down from it. Each touch goes to a GestureDetector and a
 * DragHelper, and, when y is not above this view, to RecyclerView's own handling. While its own
 * drag runs, gestures above its top are forwarded to the gallery through OnSapceListener. On
 * release it asks the gallery whether the drop lies inside it and, if so, moves the adapter item
 * across through onChange. setOnSapceListener needs to be called before any drag starts.
 */
package com.dorvatix.growupkids.view.gallery3d;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.subject.BackUpAdapter;
import com.client.growupkids.R;

public class DragView extends RecyclerView implements GestureDetector.OnGestureListener, DragHelper.OnDragListener,
		WorkSpace.OnSapceListener {

	private GestureDetector mGestureDetector;

	private WorkSpace.OnSapceListener sapceListener;
	private DragHelper dragHelper;
	private boolean isDrag;
	private Context mContext;

	public DragView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public DragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		mGestureDetector = new GestureDetector(getContext(), this);
		// With long press off here, the only long-press path is DragHelper's 300 ms timer.
		mGestureDetector.setIsLongpressEnabled(false);
		dragHelper = new DragHelper(this, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		dragHelper.onTouchEvent(ev);
		// A negative y lies above this view's top; such events are kept from RecyclerView's
		// scrolling and reported as unconsumed.
		if (ev.getY() >= 0) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	/**
	 * Each gesture callback forwards to the gallery only during this view's own drag and only when
	 * the point is above this view's top, and each returns false.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (isDrag && e.getY() < 0) {
			sapceListener.onDown(e);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (isDrag && e.getY() < 0) {
			sapceListener.onShowPress(e);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isDrag && e.getY() < 0) {
			sapceListener.onSingleTapUp(e);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (isDrag && e2.getY() < 0) {
			sapceListener.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (isDrag && e.getY() < 0) {
			sapceListener.onLongPress(e);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (isDrag && e2.getY() < 0) {
			sapceListener.onFling(e1, e2, velocityX, velocityY);
		}
		return false;
	}

	/**
	 * The gallery calls this on a drop, passing gallery-relative coordinates. Example: gallery at
	 * screen top 200, this view at 800, and a drop at y 650 give 850 >= 800, so true.
	 */
	@Override
	public boolean isContains(int x, int y) {
		int[] location = new int[2];
		((View) sapceListener).getLocationOnScreen(location);
		int[] own = new int[2];
		getLocationOnScreen(own);
		// y is relative to the gallery: true when it is at or below this view's top on screen. x
		// is not checked.
		return location[1] + y >= own[1];
	}

	/**
	 * Receives an item dropped from the gallery, records a stats event and hands the item to the
	 * BackUpAdapter.
	 */
	@Override
	public void onChange(Object object) {
		StatService.onEvent(getContext(), getContext().getString(R.string.event_themes_image_pull_down_event),
				mContext.getString(R.string.label_themes_image_pull_down_event));
		((BackUpAdapter) getAdapter()).add((ImageObject) object);
	}

	public void setOnSapceListener(GalleryFlow galleryFlow) {
		sapceListener = galleryFlow;
	}

	/**
	 * Also marks the gallery as self-dragging, so its onScroll, fed by the gestures this view
	 * forwards, reverses direction or steps one item at the edge.
	 */
	@Override
	public void onDragStart(int selected) {
		isDrag = true;
		((GalleryFlow) sapceListener).setSelfDrag(true);
	}

	@Override
	public void onDragMove(boolean border, MotionEvent ev) {
		((GalleryFlow) sapceListener).setBorder(border);
	}

	/**
	 * The item is read before it is removed, so the gallery receives the same object. The drag
	 * flags are cleared in every case. The release or cancel event then goes to the gallery's
	 * onTouchEvent, which on those actions also runs Gallery's own handling.
	 */
	@Override
	public void onDragUp(MotionEvent ev, int selected) {
		if (sapceListener != null) {
			boolean contain = sapceListener.isContains((int) ev.getX(), (int) ev.getY());
			if (contain) {
				ImageObject io = ((BackUpAdapter) getAdapter()).getItem(selected);
				((BackUpAdapter) getAdapter()).remove(selected);
				sapceListener.onChange(io);
			}
		}
		isDrag = false;
		((GalleryFlow) sapceListener).setSelfDrag(false);
		((GalleryFlow) sapceListener).onTouchEvent(ev);
	}
}
