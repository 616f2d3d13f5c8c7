/*
 * Draws one row of the album: a horizontal layout whose inflated child cells each show a square
 * thumbnail and a check box. onFinishInflate records the cells once and works out a square size
 * from the screen and the divider. addData then fills the cells left to right from a list of
 * images and binds each check box to a shared selection array. Cells without an image are hidden
 * but keep their place in the row.
 */
package com.dorvatix.growupkids.album;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvatix.growupkids.utils.PhoneUtils;
import com.dorvatix.growupkids.view.TargetAware;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义一行多列的图片
 * 
 *
 */
public class AlbumGrid extends LinearLayout {
    private Context context;
    /**
     * Cells in layout order, collected once after inflation; addData indexes them by image
     * position.
     */
    List<View> childrenViews = new ArrayList<View>();
    private int gridItemHeight = 0;

    public AlbumGrid(Context context) {
        super(context);
        this.context=context;
    }

    public AlbumGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public AlbumGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            childrenViews.add(getChildAt(i));
        }
        int divider = (int) context.getResources().getDimension(
                R.dimen.grid_divider_gc);
        // Equal shares of the first resolution value after the gaps: with 1080, four cells and a
        // 4-pixel divider it is (1080 - 3*4) / 4 = 267.
        gridItemHeight = (PhoneUtils.getResolution(context)[0] - (getChildCount() - 1)
                * divider)
                / getChildCount();

    }

    /**
     * 添加显示图片数据
     * 
     * @param imageList
     * @param childMap
     * @param childPosition
     */
    public void addData(List<ImageObject> imageList,
            final SparseBooleanArray childMap, final int childPosition) {
        // Every cell is reset to invisible and resized first, so a recycled row with fewer images
        // shows no stale pictures.
        for (int i = 0; i < getChildCount(); i++) {
            childrenViews.get(i).setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams laParams = childrenViews.get(i)
                    .getLayoutParams();
            laParams.height = gridItemHeight;
            childrenViews.get(i).setLayoutParams(laParams);
        }
        for (int j = 0; j < imageList.size(); j++) {
            final ImageObject info = imageList.get(j);
            final View childView = childrenViews.get(j);
            childView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) childView
                    .findViewById(R.id.image_view);
            info.getPathUri();
            // The same size is passed as width and height, so thumbnails load square.
            ImageLoader.getInstance()
                        .displayImage(info.getPathUri(),
                                new TargetAware(imageView, gridItemHeight,
                                        gridItemHeight)); 
            CheckBox toggle = (CheckBox) childView
                    .findViewById(R.id.toggle_button);
            if (childMap != null) {
                toggle.setVisibility(View.VISIBLE);
                // Index of the image within its date: with four cells, row 2, cell 1 gives 4*2+1 =
                // 9.
                final int realPosition = getChildCount() * childPosition + j;
                // The new listener is set before setChecked, so a recycled box writes its restored
                // state to this image's key and not to the one it showed before.
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        childMap.put(realPosition, isChecked);
                    }
                });
                toggle.setChecked(childMap.get(realPosition));
            } else {
                toggle.setVisibility(View.GONE);
            }
        }
    }
}
