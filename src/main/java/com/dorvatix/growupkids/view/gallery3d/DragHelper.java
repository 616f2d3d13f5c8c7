/*
 * Turns a long press on a child of a list or gallery into a drag of a floating snapshot of that
 * child. The host view passes every touch to onTouchEvent. ACTION_DOWN records the press point and
 * schedules the long-press runnable after 300 ms; moving beyond the touch slop before then cancels
 * it. If the runnable finds a child, it copies that child into a bitmap, shows the bitmap in a
 * translucent window through the WindowManager, vibrates and calls onDragStart. Later moves
 * reposition the window and report whether it touches the host's left or right edge, and release
 * or cancel removes the window and calls onDragUp with the same position.
 */
package com.dorvatix.growupkids.view.gallery3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.client.growupkids.R;

public class DragHelper {
	private WindowManager windowManager = null;// windows窗口控制类
	private WindowManager.LayoutParams windowParams = null;// 用于控制拖拽项的显示的参数

	private OnDragListener mListener;

	/**
	 * Distance in pixels a finger may move before a pending long press is cancelled, read from
	 * ViewConfiguration in init.
	 */
	private int mTouchSlop;

	private View selectedView;
	private int selectedPosition;

	private boolean startDragFlag = false;// 是否开始拖拽的标志位
	private ImageView dragImageView = null;// 被拖拽的项，其实就是一个ImageView

	private View parentView;

	/**
	 * Press point in host coordinates from ACTION_DOWN; the runnable hit-tests here, and the
	 * ACTION_MOVE slop check measures from here.
	 */
	private int mPressedX;
	private int mPressedY;

	/**
	 * The no-argument Handler uses the Looper of the thread that constructs this helper, so the
	 * long-press runnable runs on that thread.
	 */
	final Handler _handler = new Handler() {
	};

	public interface OnDragListener {

		void onDragStart(int position);

		void onDragMove(boolean border, MotionEvent ev);

		void onDragUp(MotionEvent ev, int position);
	}

	public DragHelper(View view, OnDragListener listener) {
		parentView = view;
		mListener = listener;
		init();
	}

	/**
	 * For a RecyclerView, the runnable takes whatever child lies under the press. For a
	 * GalleryFlow, it takes only the R.id.iv image of the selected item, and only when the press
	 * maps to that position and the item view is enabled. When no view is found, no window appears
	 * and startDragFlag stays false, so later moves and the release report nothing to the
	 * listener.
	 */
	Runnable _longPressed = new Runnable() {
		public void run() {
			if (parentView instanceof RecyclerView) {
				selectedView = ((RecyclerView) parentView).findChildViewUnder(mPressedX, mPressedY);
				selectedPosition = ((RecyclerView) parentView).getChildPosition(selectedView);
			} else if (parentView instanceof GalleryFlow) {
				int selectedItemPosition = ((GalleryFlow) parentView).getSelectedItemPosition();
				selectedPosition = ((GalleryFlow) parentView).pointToPosition(mPressedX, mPressedY);
				if (selectedPosition == selectedItemPosition) {
					View view = ((GalleryFlow) parentView).getSelectedView();
					if (view.isEnabled()) {
						selectedView = ((GalleryFlow) parentView).getSelectedView().findViewById(R.id.iv);
					}
				}
			}
			if (selectedView != null) {
				// The bitmap is copied out of the drawing cache before the cache is destroyed a
				// few lines later, so the floating image outlives destroyDrawingCache.
				selectedView.setDrawingCacheEnabled(true);
				selectedView.buildDrawingCache();
				Bitmap bitmap = Bitmap.createBitmap(selectedView.getDrawingCache());
				startDrag(bitmap, mPressedX, mPressedY);

				selectedView.destroyDrawingCache();

				Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
				mListener.onDragStart(selectedPosition);
				StatService.onEvent(getContext(), getContext().getString(R.string.event_themes_image_touch_down_event),
						context.getString(R.string.label_themes_image_touch_down_event));
			}
		}
	};
	private Context context;

	public Context getContext() {
		return context;
	}

	/**
	 * Must run from the constructor before any touch arrives, because the slop and the context
	 * used by the runnable are set here.
	 */
	private void init() {
		context = parentView.getContext();
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		this.mTouchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Always returns false, leaving consumption to the host; both hosts call this for every event
	 * alongside their own handling.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressedX = x;
			mPressedY = y;
			_handler.postDelayed(_longPressed, 300);
			break;
		case MotionEvent.ACTION_MOVE:
			float diffX = Math.abs(x - mPressedX);
			float diffY = Math.abs(y - mPressedY);
			// Exceeding the slop on either axis cancels a pending long press; once a drag has
			// started, moves go to moveDrag regardless.
			if (diffX > mTouchSlop || diffY > mTouchSlop)
				_handler.removeCallbacks(_longPressed);
			if (startDragFlag) {
				boolean border = moveDrag(x, y);
				mListener.onDragMove(border, ev);
			}
			break;

		// A cancelled gesture ends as a release does: the window goes and the item is placed.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			_handler.removeCallbacks(_longPressed);
			if (startDragFlag) {
				stopDrag();
				mListener.onDragUp(ev, selectedPosition);
			}
			break;
		}
		return false;
	}

	/**
	 * 创建拖动的镜像
	 * 
	 * @param x
	 * 
	 * @param y
	 */
	private void startDrag(Bitmap bm, int x, int y) {
		// The flag is set first so that ACTION_MOVE begins moving the window. The window's
		// top-left is chosen so the bitmap is centred on the press: x is the host's left plus the
		// touch x, and y is the host's screen top plus the touch y minus a fixed 75. Example: host
		// screen top 300, press y 100 and bitmap height 200 give windowParams.y = 300 + 100 - 75 -
		// 100 = 225.
		startDragFlag = true;

		// 创建显示的窗口类
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;

		// 由于 ev.getX() ev.getY() 获取的坐标是相对坐标(控给控件),要转换成绝对坐标,只能通过parentView来实现.
		// 获取parentview相对于屏幕的top值
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);

		// 由于onTouchEvent函数获取到的坐标与 windowManager.addView需要的坐标并不一致,存在一个差值
		int leftMargin = parentView.getLeft();

		final int mPaddingTop = 75;

		int newx = leftMargin + x;
		int newy = location[1] + y - mPaddingTop;

		windowParams.x = newx - bm.getWidth() / 2;
		windowParams.y = newy - bm.getHeight() / 2;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.alpha = 0.8f;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	/**
	 * 拖动执行，在Move方法中执行
	 * 
	 * @param x
	 * @param y
	 */
	private boolean moveDrag(int x, int y) {
		// Repeats startDrag's placement using the window view's own size. It returns true when the
		// image's left edge is at or past the host's left, or its right edge is at or past the
		// host's right. Example: host from 0 to 1080 and an image 300 wide centred at x 950 give a
		// right edge of 1100, so true. With no drag image, it returns false.
		if (dragImageView != null) {
			int[] location = new int[2];
			parentView.getLocationOnScreen(location);

			int leftMargin = parentView.getLeft();
			final int mPaddingTop = 75;

			int newx = leftMargin + x;
			int newy = location[1] + y - mPaddingTop;
			windowParams.x = newx - dragImageView.getWidth() / 2;
			windowParams.y = newy - dragImageView.getHeight() / 2;
			int left = windowParams.x;
			int right = windowParams.x + dragImageView.getWidth();
			windowParams.alpha = 0.8f;
			windowManager.updateViewLayout(dragImageView, windowParams); // 更新mWindowLayoutParams
			return left <= parentView.getLeft() || right >= parentView.getRight();

		}
		return false;
	}

	/**
	 * 停止拖动，在Up方法中执行
	 */
	private void stopDrag() {
		// The flag is cleared even when no window exists, so later moves stop; selectedView is
		// cleared so the next long press must find a view again.
		startDragFlag = false;
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
			selectedView = null;
		}
	}
}
