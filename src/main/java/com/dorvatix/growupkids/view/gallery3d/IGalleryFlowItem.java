/*
 * Contract for gallery item views; GalleryFlow calls onCenter on each item it draws.
 */
package com.dorvatix.growupkids.view.gallery3d;

import android.graphics.Matrix;
import android.view.View;

public interface IGalleryFlowItem {
	void onCenter(View parent, boolean center, boolean delModel);

	void onTfMatrix(Matrix trsMatrix);
}
