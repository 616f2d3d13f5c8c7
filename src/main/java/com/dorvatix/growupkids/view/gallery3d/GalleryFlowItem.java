/*
 * A gallery item frame that shows its index only while selected, and its delete button only when
 * delete mode is on, it is selected and the button is enabled. GalleryFlow calls onCenter while
 * drawing and forwards taps on the selected item to onTouchEvent. An up inside an enlarged
 * top-right area clicks the delete button; any other up clicks the item.
 */
package com.dorvatix.growupkids.view.gallery3d;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.growupkids.R;

public class GalleryFlowItem extends FrameLayout implements IGalleryFlowItem {
	public GalleryFlowItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public GalleryFlowItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GalleryFlowItem(Context context) {
		this(context, null);
	}

	private Rect mViewRect = null;

	@Override
	public void onCenter(View parent, boolean center, boolean delModel) {
		if (delModel && center && deleteButton.isEnabled()) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.INVISIBLE);
		}
		index.setVisibility(center?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	public void onTfMatrix(Matrix trsMatrix) {
	}

	private TextView index;
	private ImageView reflection;
	private ImageView deleteButton;

	/**
	 * onCenter and onTouchEvent read these views, so they work only after inflation.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		index = (TextView) findViewById(R.id.index);
		reflection = (ImageView) findViewById(R.id.reflection);
		deleteButton = (ImageView) findViewById(R.id.delete);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Rect outRect = new Rect();
			getHitRect(outRect);
			// Example: a hit rect 300 wide and a 40 by 40 button give an area from x 220 to 340
			// and from the top to top + 120.
			outRect.left = outRect.right - deleteButton.getMeasuredWidth() * 2;
			outRect.bottom = outRect.top + deleteButton.getMeasuredHeight() * 3;
			outRect.right += deleteButton.getMeasuredWidth();
			if (outRect.contains((int) event.getX(), (int) event.getY())) {
				deleteButton.performClick();
				return true;
			} else {
				performClick();
			}
		}
		return false;
	}
}
