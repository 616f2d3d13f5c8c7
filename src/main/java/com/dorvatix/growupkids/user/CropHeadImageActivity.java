/*
 * Screen for cropping a new avatar. It loads the image from the intent's file Uri into the crop
 * view. The confirm button saves the clipped area as a JPEG in TEMP_CROP_DIR and sends that file's
 * Uri back to UserInfoActivity. The intent data must not be null, and confirm saves only when clip
 * returns a bitmap.
 */
package com.dorvatix.growupkids.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.utils.BitmapUtils;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.view.crop.CropImageLayout;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * 裁剪头像：图片由 intent 的 data(file Uri) 传入，裁剪结果作为 data 交给 UserInfoActivity
 */
public class CropHeadImageActivity extends BaseActivity implements View.OnClickListener {

	private CropImageLayout mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_head);
		mImageView = (CropImageLayout) findViewById(R.id.clip);
		Uri data = getIntent().getData();
		ImageLoader.getInstance().loadImage("file://" + data.getPath(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						mImageView.setImageBitmap(loadedImage);
					}

				});
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		titleText.setText("裁剪头像");
		titleRight.setText("确定");
		titleRight.setOnClickListener(this);
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			Bitmap bitmap = mImageView.clip();
			if (bitmap == null) {
				return;
			}
			// Millisecond file names keep each crop in its own file.
			File saveFile = new File(Config.TEMP_CROP_DIR, System.currentTimeMillis() + ".jpg");
			// The crop folder is created on demand, since it may not exist yet.
			saveFile.getParentFile().mkdirs();
			// 压缩到100k以内保存，bitmap 会被回收
			BitmapUtils.compressBmpToFile(bitmap, saveFile.getAbsolutePath());
			// 回到已有的 UserInfoActivity，由 onNewIntent 上传新头像
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.setData(Uri.fromFile(saveFile));
			// CLEAR_TOP closes the screens above an existing UserInfoActivity, and SINGLE_TOP
			// reuses that instance instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}
}
