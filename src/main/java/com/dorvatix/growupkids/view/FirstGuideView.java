/*
 * Shows a one-time sequence of guide images in a given ImageView, keyed by a step id. show reads a
 * preference flag for that id, defaulting to true; if it is set, it loads the step's image URIs,
 * shows the first and installs a click listener. Each click moves to the next image until the last
 * one, after which finish hides the view and stores false under the step id, so the guide does not
 * appear again. The index, images and stepId fields are shared by show, the listener and
 * showImage, so one instance tracks one sequence at a time and a new show call resets it.
 */
package com.dorvatix.growupkids.view;

import android.view.View;
import android.widget.ImageView;

import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.SharePrefManager;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class FirstGuideView {
    private String stepId;
    private ImageView scaleImageView;
    private int index = 0;
    private ArrayList<String> images = new ArrayList<>();

    public static final String STEP_ID_WORKSPACE = "step_id_workspace";
    public static final String STEP_ID_SQUARE = "step_id_square";
    public static final String STEP_ID_SUBJECT = "step_id_subject";


    public void show(ImageView imageView, String stepId) {
        SharePrefManager manager = new SharePrefManager();
        boolean shouldShow = manager.getBoolean(stepId, true);
        if (shouldShow) {
            this.stepId = stepId;
            this.scaleImageView = imageView;
            scaleImageView.setVisibility(View.VISIBLE);
            loadImages(stepId);
            scaleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shouldFinish()) {
                        finish();
                    } else {
                        index += 1;
                        showImage();
                    }
                }
            });
            // An unknown step id leaves images empty, so this images.get(0) throws
            // IndexOutOfBoundsException.
            showImage();
        }
    }

    private ArrayList<String> loadImages(String stepId) {
        index = 0;
        images.clear();
        if (STEP_ID_WORKSPACE.equals(stepId)) {
            images.add("drawable://" + R.drawable.workspace_1);
            images.add("drawable://" + R.drawable.workspace_2);
            images.add("assets://workspace_3.png");
            images.add("assets://workspace_4.png");
            return images;
        } else if (STEP_ID_SQUARE.equals(stepId)) {
            images.add("assets://square.png");
            return images;
        } else if (STEP_ID_SUBJECT.equals(stepId)) {
            images.add("assets://subject_indicator1.png");
            images.add("assets://subject_indicator2.png");
        }
        return images;
    }

    private boolean shouldFinish() {
        // With four images, clicks at index 0, 1 and 2 advance and the click on index 3 finishes;
        // a single image finishes on the first click.
        if (index >= images.size() - 1)
            return true;
        else
            return false;
    }

    private void finish() {
        scaleImageView.setVisibility(View.GONE);
        // Replaces the last guide image with a transparent resource before the flag is stored.
        scaleImageView.setImageResource(R.color.transparent);
        SharePrefManager manager = new SharePrefManager();
        manager.putBoolean(stepId, false);
    }

    private void showImage() {
        ImageLoader mImageLoader = ImageLoader.getInstance();
        // Copies the shared defaults and changes only the loading placeholder and scaling for this
        // display.
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderUtils.DEFAULT_DISPLAY_OPTIONS)
                .showImageOnLoading(0)
                .imageScaleType(ImageScaleType.NONE)                //不缩放，按图片实际像素解码
                .build();
        mImageLoader.displayImage(images.get(index), scaleImageView, mDisplayImageOptions);
    }
}
