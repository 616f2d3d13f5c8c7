/*
 * A RelativeLayout that, once it has more than three children, places the first four itself as a
 * camera screen: a preview at a 3:4 aspect, a square overlay, a bottom panel filling the space
 * below the square, and a flash control near the square's top-right corner. With three or fewer
 * children it lays out as a normal RelativeLayout.
 */
package com.dorvatix.growupkids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvatix.growupkids.utils.DisplayUtils;
import com.client.growupkids.R;

public class CameraView extends RelativeLayout {
    private Context context;
    private View blur;

    public CameraView(Context context) {
        super(context);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children after index 3 are never laid out in this branch, and when changed is false
        // nothing is repositioned.
        if (getChildCount() > 3) {
            if (changed) {
                View preview = getChildAt(0);
                int width = getMeasuredWidth();
                // Preview height is four thirds of the width, e.g. 1080 gives 1440.
                int height = width * 4 / 3;
                int bottomSize = (int) getResources()
                        .getDimension(R.dimen.bottomSize);
                int titleSize = (int) getResources().getDimension(
                        R.dimen.titlebar_minheight);
                int offset = DisplayUtils.dipTopx(10, this.context);
                // Centres the width-sized square in the space between the title bar and bottom
                // bar, e.g. height 1920, bottom 300, title 120: (1500 / 2) + 120 = 870, minus 540
                // gives 330, so the square spans 330 to 1410.
                int topMargin = ((b - t - bottomSize - titleSize) / 2)
                        + titleSize;
                topMargin = topMargin - width / 2;
                // Children are placed in this view's own coordinates, from 0 to r - l and b - t.
                preview.layout(0, topMargin, width, topMargin + height);
                View focus = getChildAt(1);
                focus.layout(0, topMargin, width, topMargin + width);
                View bottomBg = getChildAt(2);
                bottomBg.layout(0, topMargin + width, width, b - t);

                View flashView = getChildAt(3);
                // The flash view's left edge sits its measured width plus offset in from the
                // right, and it stretches to the right edge, so it is offset wider than measured.
                int right = r - l - flashView.getMeasuredWidth() - offset;
                int top = topMargin + offset;

                flashView.layout(right, top, r - l, top + flashView.getMeasuredHeight());

            }
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }
}
