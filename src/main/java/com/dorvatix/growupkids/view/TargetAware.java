package com.dorvatix.growupkids.view;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Reports a fixed target size instead of the view's measured size, so the loader decodes images to
 * that size. Made without one, it reports the view's size.
 */
public class TargetAware extends ImageViewAware {
	ImageSize targsetSize;

	public TargetAware(ImageView imageView) {
		super(imageView);
	}

	public TargetAware(ImageView imageView, ImageSize targsetSize) {
		super(imageView);
		this.targsetSize = targsetSize;
	}

	public TargetAware(ImageView imageView, int targetWidth, int targetHeight) {
		super(imageView);
		this.targsetSize = new ImageSize(targetWidth, targetHeight);
	}

	@Override
	public int getHeight() {
		// Without a target size, the view's own size is reported.
		return targsetSize == null ? super.getHeight() : targsetSize.getHeight();
	}

	@Override
	public int getWidth() {
		return targsetSize == null ? super.getWidth() : targsetSize.getWidth();
	}

}
