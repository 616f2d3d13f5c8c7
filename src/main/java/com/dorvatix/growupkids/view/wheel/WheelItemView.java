/*
 * A wheel item frame whose background drawable is chosen at runtime by name. The name joins a base
 * taken from a styled attribute with a suffix for the item's distance from the middle position.
 * The item's opacity drops as that distance grows.
 */
package com.dorvatix.growupkids.view.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.client.growupkids.R;

public class WheelItemView extends FrameLayout {
	/**
	 * Base drawable name read from the wheel_item styleable; only the constructors that take
	 * attributes set it.
	 */
	String itemBackgroud;
	View childParent;

	public WheelItemView(Context context) {
		super(context);
	}

	public WheelItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheel_item, defStyle, 0);
		itemBackgroud = a.getString(R.styleable.wheel_item_bg);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// childParent exists only after inflation finishes, so initBackground and resetBackgroud
		// must not run before this.
		childParent = findViewById(R.id.wheel_item_parent);

	}

	/**
	 * Uses the same drawable name as an item two places below the middle.
	 */
	public void initBackground() {
		int resid = getContext().getResources().getIdentifier(itemBackgroud+"2n", "drawable",
				getContext().getPackageName());
		childParent.setBackgroundResource(resid);
	}

	/**
	 * Example: position 3 with middlePos 5 gives num -2, alpha 1 - 0.15 * 2 = 0.7 and the name
	 * base + "2"; position 7 gives base + "2n"; the middle item uses base + "0". getIdentifier
	 * returns 0 when no drawable has that name.
	 */
	public void resetBackgroud(int position, int middlePos) {

		int num = position - middlePos;
		float alpha=1f;
		// items fade out the further they are from the middle
		alpha=(float) (alpha-0.15*Math.abs(num));
		setAlpha(alpha);
		String resourceName;
		if (num < 0) {
			resourceName = itemBackgroud + Math.abs(num);
		} else if (num > 0) {
			resourceName = itemBackgroud + Math.abs(num)+"n";
		} else {
			resourceName = itemBackgroud + "0";
		}
		int resid = getContext().getResources().getIdentifier(resourceName, "drawable", getContext().getPackageName());
		childParent.setBackgroundResource(resid);

	}

}
