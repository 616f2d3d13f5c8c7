/*
 * Shows one picture from the photo wall full-screen, with a button to save it. The picture arrives
 * as the serializable "info" extra built by actionToActivity and is read and displayed in
 * onResume. Tapping the image or calling OnTitleLeftClick closes the viewer with a fade-out.
 * downloadImage fetches the picture's URL, writes the bytes to a file under Config.DOWAN_DIR and
 * reports the outcome with a toast.
 */
package com.dorvatix.growupkids.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.MyPhotoAndPicListResp;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.FileUtil;
import com.client.growupkids.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;

/**
 * 摄像预览的单独图片展示
 *
 */
public class MyScaleActivity extends BaseActivity {

	ImageView scaleImageView;
	private MyPhotoAndPicListResp.PhotoList.Piclist  io;

	private Button downloadBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_precamera_scale);

		scaleImageView = (ImageView) findViewById(R.id.precamera_scale);
		scaleImageView.setVisibility(View.VISIBLE);
		scaleImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Replaces the default exit animation right after finish, so the viewer fades out.
				overridePendingTransition(0, R.anim.fade_out);
			}
		});

		downloadBtn = (Button) findViewById(R.id.btn_dowload);
		downloadBtn.setVisibility(View.VISIBLE);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadImage();
			}
		});

	}

	public void OnTitleLeftClick(View view) {
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again from the same intent extra on every resume.
		io = (MyPhotoAndPicListResp.PhotoList.Piclist) getIntent().getSerializableExtra("info");
		mImageLoader.displayImage(io.getPic(), scaleImageView);
	}

	public static Intent actionToActivity(Context context, MyPhotoAndPicListResp.PhotoList.Piclist info) {
		Intent intent = new Intent(context, MyScaleActivity.class);
		intent.putExtra("info", info);
		return intent;
	}

	private void downloadImage() {
		// Stops a save when io has not been set or the picture has no URL.
		if (io == null || TextUtils.isEmpty(io.getPic())) {
			CustomToast.shortShow("保存失败");
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		// The response handler accepts only responses with these content types.
		String[] contentTypes = new String[] { "image/png", "image/jpeg" };
		client.get(io.getPic(), new BinaryHttpResponseHandler(contentTypes) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Named after the current time in milliseconds, so saving the same picture twice
				// creates two separate files.
				String fileName = new Date().getTime() + ".jpg";
				FileUtil.saveFile(responseBody, Config.DOWAN_DIR + "/" + fileName);
				CustomToast.shortShow("图片已经保存至" + Config.DOWAN_DIR + "文件夹");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CustomToast.shortShow("保存失败");
			}
		});
	}
}
