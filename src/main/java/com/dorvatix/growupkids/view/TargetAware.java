package com.dorvatix.growupkids.view;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Reports a fixed target size instead of the view's measured size, so the loader decodes images to
 * that size.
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
		return targsetSize.getHeight();
	}

	@Override
	public int getWidth() {
		return targsetSize.getWidth();
	}

}
