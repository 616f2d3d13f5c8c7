/*
 * Custom camera screen in which CameraManager draws the preview inside the take_root frame and
 * reports pictures back through onPictureTaken. The camera is opened in onResume and released in
 * onPause, so it is held only while the screen is in the foreground. The shutter, flash and
 * camera-switch controls forward to CameraManager. The taken file is handed to
 * CropHeadImageActivity as its data URI, and this screen then closes.
 */
package com.dorvatix.growupkids.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvatix.growupkids.base.BaseFragmentActivity;
import com.dorvatix.growupkids.camera.CameraManager;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.client.growupkids.R;

import java.io.File;

/**
 * 自定义拍照界面
 */
public class TakePicActivity extends BaseFragmentActivity implements
		View.OnClickListener, CameraManager.TakePicCallback {

	private CameraManager cameraManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_pic);
		ViewGroup cameraFrame = (ViewGroup) this.findViewById(R.id.take_root);

		cameraManager = new CameraManager(this, cameraFrame, this);
		cameraManager.setSaveRaw(true);
		this.titleText.setText("拍照");

		/** 拍照 */
		findViewById(R.id.button_open).setOnClickListener(this);

		/** 闪光灯 */
		CheckBox cbBox = (CheckBox) findViewById(R.id.take_flash_switch);
		cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The listener checks for a manager before forwarding the flash state.
				if (cameraManager != null) {
					cameraManager.switchFlash(isChecked);
				}

			}
		});

		/** 摄像头切换 */
		findViewById(R.id.take_face_switch).setOnClickListener(this);

	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	/** 打开摄像头。 */
	@Override
	protected void onResume() {
		super.onResume();
		cameraManager.openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraManager.releaseCamera();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拍照
		case R.id.button_open:
			// Records when the shutter was pressed so that onPictureTaken can log the elapsed
			// time.
			start = System.currentTimeMillis();
			cameraManager.takePicture("head");
			break;
		// 摄像头切换
		case R.id.take_face_switch:
			if (cameraManager != null) {
				cameraManager.switchCamera();
			}

			break;
		}
	}

	/**
	 * Shutter-press time in milliseconds, used only for the timing log.
	 */
	long start = 0;

	@Override
	public void onPictureTaken(Bitmap bitmap, File file, Camera camera) {
		LogUtil.i(this, "wmz timer end = " + (System.currentTimeMillis() - start));
		Intent intent = new Intent(this, CropHeadImageActivity.class);
		intent.setData(Uri.fromFile(file));
		startActivity(intent);
		// Finishing here means going back from the crop screen skips the camera screen.
		finish();
	}
}
