/*
 * A layout that finds the GalleryFlow and DragView by id after inflation and links each to the
 * other. OnSapceListener adds a drop test and an item hand-off to the gesture callbacks. The strip
 * can forward gestures to the gallery, and either view can test a drop and pass an item to its
 * partner.
 */
package com.dorvatix.growupkids.view.gallery3d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.RelativeLayout;

import com.client.growupkids.R;

public class WorkSpace extends RelativeLayout {

	public interface OnSapceListener extends GestureDetector.OnGestureListener {
		boolean isContains(int x, int y);

		void onChange(Object object);
	}

	private GalleryFlow galleryFlow;
	private DragView dragView;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkSpace(Context context) {
		super(context);
	}

	public WorkSpace(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		galleryFlow = (GalleryFlow) findViewById(R.id.galleryView);
		dragView = (DragView) findViewById(R.id.recyclerView);
		bindview();
	}

	/**
	 * Both links must be in place before a drag ends, since each view's onDragUp uses its partner.
	 */
	private void bindview() {
		dragView.setOnSapceListener(galleryFlow);
		galleryFlow.setOnSapceListener(dragView);

	}
}
