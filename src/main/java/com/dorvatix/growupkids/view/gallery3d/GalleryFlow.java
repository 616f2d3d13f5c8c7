/*
 * A cover-flow Gallery whose children rotate, shrink and fade with distance from the centre, with
 * the selected child drawn on top. It uses the same long-press drag as the strip below.
 * onDragStart takes the item out of the SubjectAdapter; onDragUp either hands it to the paired
 * DragView, when that view reports the drop inside it, or reinserts it at the current selection.
 * While either view is dragging, isSelfDrag makes onScroll reverse direction or step one item at
 * the screen edge. Items dropped from the strip arrive through onChange.
 */
package com.dorvatix.growupkids.view.gallery3d;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.subject.SubjectAdapter;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.client.growupkids.R;

public class GalleryFlow extends Gallery implements WorkSpace.OnSapceListener, DragHelper.OnDragListener {
	private Camera mCamera = new Camera();
	private int mMaxRotationAngle = 40;
	/**
	 * Scale of a centred child; init replaces this default with 55% of screen width over the child
	 * width, and children lose up to 1 of scale as they move off centre.
	 */
	private float mMaxZoom = 1.4f;
	private int mDownTouchPosition;
	private Rect mTouchFrame;
	/**
	 * Height forced in onMeasure: the child height times mMaxZoom, so the enlarged centre child
	 * fits.
	 */
	private int height = 0;

	private GestureDetector mGestureDetector;
	private boolean delModel;
	private boolean isBorder;
	private boolean isSelfDrag = false;
	private WorkSpace.OnSapceListener sapceListener;
	private DragHelper dragHelper;
	/**
	 * Item held out of the adapter between onDragStart and onDragUp.
	 */
	private ImageObject removeObject;

	public GalleryFlow(Context context) {
		super(context);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(false);
		setChildrenDrawingOrderEnabled(true);
		float width = getContext().getResources().getDisplayMetrics().widthPixels;
		int childWidth = getResources().getDimensionPixelSize(R.dimen.childwidth);
		// Example: width 1080 and child width 300 give 1080 - 540 - 600 = -60, so neighbours
		// overlap. The same numbers give mMaxZoom 1080 * 0.55 / 300 = 1.98.
		int spacing = (int) (width - width / 2f - childWidth * 2);
		setSpacing(spacing);
		mMaxZoom = (float) (width * 0.55 / childWidth);
		height = (int) (getResources().getDimensionPixelSize(R.dimen.childheight) * mMaxZoom);
		dragHelper = new DragHelper(this, this);
		mGestureDetector = new GestureDetector(getContext(), this);
		mGestureDetector.setIsLongpressEnabled(false);
		setAnimationDuration(500);
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final int coverFlowWidth = getWidth();
		final int coverFlowCenter = coverFlowWidth / 2;
		final int childWidth = child.getWidth();
		final int childHeight = child.getHeight();
		final int childCenter = child.getLeft() + childWidth / 2;
		IGalleryFlowItem item = null;
		if (child instanceof IGalleryFlowItem) {
			item = (IGalleryFlowItem) child;
		}

		// Offset at which the effects saturate. Example: child 300 and gallery 1080 give maxOffset
		// 552; a child centred 276 px right of centre gets effectsAmount 0.5, rotation -20 at 40
		// degrees, and scale mMaxZoom - 0.5.
		final int maxOffset = (int) ((childWidth + coverFlowWidth) / 2.5f);

		final float effectsAmount = Math
				.min(1f, Math.max(-1f, 1f / maxOffset * (childCenter - coverFlowCenter)));
		LogUtil.i("TAG", "wmz drawChild effectsAmount=" + effectsAmount);

		final int rotationAngle = (int) (-effectsAmount * mMaxRotationAngle);

		float zoomAmount = -Math.abs(effectsAmount) + mMaxZoom;

		float alphaAmount = 1 - Math.abs(effectsAmount);

		child.setRotationY(rotationAngle);
		child.setScaleX(zoomAmount);
		child.setScaleY(zoomAmount);
		// Tells each item view whether it is the selected one and whether delete mode is on.
		if(child instanceof IGalleryFlowItem){
		IGalleryFlowItem iFlowItem = (IGalleryFlowItem) child;
		iFlowItem.onCenter(this, child == getSelectedView(), delModel);
		}

		return super.drawChild(canvas, child, drawingTime);
	}

	// 选中项之后的子项倒序绘制，使选中项画在最上层
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Example: with 5 children and selected index 2, the draw order is 0, 1, 4, 3, 2, so the
		// selected child is drawn last. A selection before the first visible item keeps the
		// natural order.
		int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();
		if (selectedIndex < 0) {
			return i;
		}
		if (i >= selectedIndex) {
			if (i >= selectedIndex) {
				return (childCount - 1) - i + selectedIndex;
			} else {
				return i;
			}
		} else {
			return i;
		}
	}

	private boolean isScrollingToLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() < e1.getX();
	}

	@Override
	public int pointToPosition(int x, int y) {
		Rect frame = mTouchFrame;
		if (frame == null) {
			mTouchFrame = new Rect();
			frame = mTouchFrame;
		}

		final int count = getChildCount();
		// The scan runs outward from the selected (centred) child toward the touched side. Where
		// hit rects overlap, the child nearer the selected one wins. An empty gallery has no child
		// to scan.
		final int selectedIndex = Math.max(getSelectedItemPosition() - getFirstVisiblePosition(), 0);
		if (x < getCenterOfGallery()) {
			for (int i = Math.min(selectedIndex, count - 1); i >= 0; i--) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					child.getHitRect(frame);

					if (frame.contains(x, y)) {
						return getFirstVisiblePosition() + i;
					}
				}
			}
		} else {
			for (int i = selectedIndex; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					child.getHitRect(frame);

					if (frame.contains(x, y)) {
						return getFirstVisiblePosition() + i;
					}
				}
			}
		}
		return INVALID_POSITION;
	}

	private int getCenterOfGallery() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	/**
	 * Always consumes the event, so the gallery keeps receiving the whole gesture. Scrolls and
	 * taps come through this class's GestureDetector calling the overridden callbacks; Gallery's
	 * own onTouchEvent runs only for up and cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		dragHelper.onTouchEvent(event);
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			super.onTouchEvent(event);

		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Records which item the press landed on; onSingleTapUp passes a tap to the selected item
		// view only when the press landed on that item.
		mDownTouchPosition = pointToPosition((int) e.getX(), (int) e.getY());
		return super.onDown(e);
	}

	/**
	 * During a drag with the image at an edge, a nearly still move (|distanceX| <= 1) steps one
	 * item with a D-pad key instead of scrolling. The direction follows whether the finger is left
	 * of the gesture's start. Other drag moves scroll with distanceX negated.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean handled = false;
		if (isSelfDrag) {
			if (Math.abs(distanceX) <= 1 && isBorder) {
				if (isScrollingToLeft(e1, e2)) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				} else {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
			} else {
				handled = super.onScroll(e1, e2, -distanceX, distanceY);
			}
		} else {
			handled = super.onScroll(e1, e2, distanceX, distanceY);
		}
		return handled;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Not passed on during a drag, so a release there does not click the item.
		if (mDownTouchPosition == getSelectedItemPosition() && getSelectedView() != null && !isSelfDrag) {
			getSelectedView().onTouchEvent(event);
		}
		return super.onSingleTapUp(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * DragView calls this with strip-relative coordinates. It returns true when the drop is above
	 * the strip's top and y plus this gallery's height stays below its bottom. Example: bottom 700
	 * and height 700 with y -100 give 600 < 700, so true.
	 */
	@Override
	public boolean isContains(int x, int y) {
		int bottom = y + this.getMeasuredHeight();
		boolean isContains = false;
		if (y < 0 && bottom < this.getBottom()) {
			isContains = true;
		}
		return isContains;
	}

	public void setSelfDrag(boolean isSelfDrag) {
		this.isSelfDrag = isSelfDrag;
	}

	public void setBorder(boolean border) {
		this.isBorder = border;
	}

	@Override
	public void onChange(Object object) {
		// An invalid selection, such as when nothing is selected, puts the item at 0.
		int insertPosition = getSelectedItemPosition();
		if (insertPosition == INVALID_POSITION) {
			insertPosition = 0;
		}
		((SubjectAdapter) getAdapter()).add(insertPosition, (ImageObject) object);
	}

	public void setOnSapceListener(DragView dragView) {
		sapceListener = dragView;
	}

	/**
	 * The item leaves the adapter at once and is kept in removeObject until onDragUp places it.
	 */
	@Override
	public void onDragStart(int position) {
		isSelfDrag = true;
		removeObject = ((SubjectAdapter) getAdapter()).remove(position);
	}

	@Override
	public void onDragMove(boolean border, MotionEvent ev) {
		isBorder = border;
	}

	/**
	 * A drop outside the strip reinserts the item at the current selection, which differs from its
	 * start if the gallery scrolled during the drag.
	 */
	@Override
	public void onDragUp(MotionEvent ev, int position) {
		isSelfDrag = false;
		boolean isContains = sapceListener.isContains((int) ev.getX(), (int) ev.getY());
		if (isContains) {
			sapceListener.onChange(removeObject);
		} else {
			int insertPosition = getSelectedItemPosition();
			if (insertPosition == INVALID_POSITION) {
				insertPosition = 0;
			}
			((SubjectAdapter) getAdapter()).add(insertPosition, removeObject);
		}
	}

	/**
	 * drawChild passes this flag to each item, and an item shows its delete button only when it is
	 * centred and the button is enabled.
	 */
	public void toggleDelModel() {
		delModel = !delModel;
	}

}
