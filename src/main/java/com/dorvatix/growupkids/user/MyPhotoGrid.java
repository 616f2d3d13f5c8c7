/*
 * Draws one row of the photo wall as a horizontal layout of square picture cells taken from its
 * inflated children. onFinishInflate records the children and computes the cell edge from the
 * screen width. addData, called by the adapter for each row, hides and resizes every cell, then
 * shows and fills one cell per item in order. A picture cell opens MyScaleActivity when tapped,
 * while a placeholder item shows a fixed drawable.
 */
package com.dorvatix.growupkids.user;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.meta.MyPhotoAndPicListResp;
import com.dorvatix.growupkids.utils.PhoneUtils;
import com.dorvatix.growupkids.view.TargetAware;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙每个单元格
 * 
 * 
 */
public class MyPhotoGrid extends LinearLayout {


	/**
	 * 封装所有子view, 便于添加数据
	 */
	List<View> childrenViews = new ArrayList<View>();
	
	private Context context;

	public MyPhotoGrid(Context context) {
		super(context);
		this.context = context;
	}

	public MyPhotoGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyPhotoGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * gridItem高度 *
	 */
	private int gridItemHeight;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// 赋值子view
		for (int i = 0; i < getChildCount(); i++) {
			// The list keeps the layout's child order, so item i of addData lands in child i.
			childrenViews.add(getChildAt(i));
		}
		// 设置view大小, 高度=宽度
		float gcDivider = context.getResources().getDimension(R.dimen.grid_divider_gc);
		// Splits the screen width evenly after subtracting one divider between each pair of cells.
		// For example, a 1080-pixel screen with four children and a 10-pixel divider gives (1080 -
		// 30) / 4 = 262.
		int gridItemWidth = (PhoneUtils.getResolution(context)[0] - ((getChildCount() - 1) * (int) gcDivider)) / getChildCount();
		// Height equals width, so every cell is square.
		gridItemHeight = gridItemWidth;
	}

	/**
	 * 添加照片墙条目
	 * 
	 * @param items
	 *            条目数据
	 * @param childMap
	 *            选定条目
	 * @param childPosition
	 *            当前Item位置
	 */
	public void addData(List<MyPhotoAndPicListResp.PhotoList.Piclist> items, SparseBooleanArray childMap, int childPosition) {
		
		// 先隐藏所有子view
		for (int i = 0; i < getChildCount(); i++) {
			// Hiding every cell first clears cells left over from a fuller row when this view is
			// reused for a shorter one.
			childrenViews.get(i).setVisibility(View.INVISIBLE);
			// 设置高度
			ViewGroup.LayoutParams params = childrenViews.get(i).getLayoutParams();
			// The height is applied on every bind because the edge size is known only after
			// inflation.
			params.height = gridItemHeight;
			childrenViews.get(i).setLayoutParams(params);
		}

		for (int i = 0; i < items.size(); i++) {
			final MyPhotoAndPicListResp.PhotoList.Piclist info = items.get(i);
			View childView = childrenViews.get(i);
			childView.setVisibility(View.VISIBLE);
			

			// ImageView
			ImageView imageView = (ImageView) childView.findViewById(R.id.image_view);

			String path = info.getSmallpic();

			// A non-zero picDefault marks the placeholder inserted for an empty album. It shows a
			// fixed drawable and no click listener, so a recycled cell drops its photo, a load still
			// under way for it, and its listener.
			if (info.getPicDefault() != 0) {
				ImageLoader.getInstance().cancelDisplayTask(imageView);
				imageView.setImageDrawable(null);
				imageView.setOnClickListener(null);
				imageView.setBackgroundResource(info.getPicDefault());
			} else {
				// Passes the square cell edge as both target dimensions.
				ImageLoader.getInstance().displayImage(path, new TargetAware(imageView, gridItemHeight, gridItemHeight));
				
				// 点击打开图片
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StatService.onEvent(getContext(), getResources().getString(R.string.event_usercenter_view_one_image_btn), getResources().getString(R.string.label_usercenter_view_one_image_btn));
						// Hands the tapped picture's data to the viewer. The cast on the next line
						// requires this view's context to be an Activity.
						getContext().startActivity(MyScaleActivity.actionToActivity(getContext(), info));
						((Activity) getContext()).overridePendingTransition(R.anim.fade_in, 0);
					}
				});
			}

		}
	}
}
