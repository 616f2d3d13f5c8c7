/*
 * Steps through a list of picked images one at a time so each can be cropped and uploaded, or
 * given up, before the list goes on to SubjectActivity. The list and a task id come in the
 * launching intent, and the field start marks which image is on screen. "Next" crops the current
 * image into a temporary JPEG and points that ImageObject at it. It then hands the object to
 * UploadManager under the task id and either moves on or finishes. "Give up" flags the image and
 * moves on in the same way. The ImageObjects are changed in place, so SubjectActivity receives
 * their new paths, sizes and flags.
 */
package com.dorvatix.growupkids.subject;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.upload.UploadManager;
import com.dorvatix.growupkids.utils.CropUtil;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.view.crop.CLog;
import com.dorvatix.growupkids.view.crop.CropImageLayout;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

public class CropImageActivity extends BaseActivity implements
		View.OnClickListener {
	private CropImageLayout mImageView;
	/**
	 * Widest crop kept as is; wider crops are scaled down in saveOutput.
	 */
	private int mMaxWidth = 1000;
	private TextView title;
	/**
	 * Index into source of the image on screen. It only grows, by one per next or give-up, and
	 * passes the end once the list has gone to SubjectActivity.
	 */
	private int start = 0;
	private List<ImageObject> source;
	private String taskid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		taskid=getIntent().getStringExtra("taskid");
		setContentView(R.layout.activity_crop);
		mImageView = (CropImageLayout) findViewById(R.id.clip);
		// The "source" extra must hold at least one image, since the first one is shown at once.
		source=(List<ImageObject>) getIntent().getSerializableExtra("source");
		showImage(source.get(0));
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorvatix.growupkids.base.BaseActivity#initTitle()
	 */
	@Override
	protected void initTitle() {
		findViewById(R.id.crop_giveup).setOnClickListener(this);
		findViewById(R.id.crop_next).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
		title = (TextView) findViewById(R.id.crop_title);
		
	}
	private void showImage(ImageObject imageObject) {
		// Shows a 1-based counter: with start 0 and five images the title reads "1/5".
		title.setText(start + 1 + "/" + source.size());
		Uri data = Uri.fromFile(new File(imageObject.getPath()));
		
		if (data == null) {
			finish();
		}
		// Loading is asynchronous. Only a completed load reaches mImageView, so until then the
		// view shows whatever it held before.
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

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This menu item only saves the crop; unlike "next", it neither uploads nor advances.
		case R.id.clip:
			saveOutput();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveOutput() {
		ImageObject meta = source.get(start);
		// The name is the current time in milliseconds plus the image's own name, so repeated
		// crops of one image get separate files in the temporary directory.
		File saveFile = new File(Config.TEMP_CROP_DIR, System.currentTimeMillis()+"_"+meta.name);
		saveFile.getParentFile().mkdirs();
		Uri mSaveUri = Uri.fromFile(saveFile);
		OutputStream outputStream = null;
		try {
			outputStream = getContentResolver().openOutputStream(mSaveUri);
			Bitmap bitmap = mImageView.clip();
			if (outputStream != null && bitmap != null) {
				// Both sides are set to mMaxWidth, so a 1600-pixel-wide crop comes out as
				// 1000×1000.
				if (mMaxWidth > 0 && bitmap.getWidth() > mMaxWidth) {
					bitmap = Bitmap.createScaledBitmap(bitmap, mMaxWidth, mMaxWidth, true);
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 96, outputStream);
				// Path and size change only when both the stream and the clipped bitmap exist.
				// Otherwise the ImageObject keeps its original file, and that file is what "next"
				// uploads.
				meta.setPath(saveFile.getAbsolutePath());
				meta.size=saveFile.length();
			}
		} catch (IOException e) {
			// On an open failure the ImageObject is left unchanged; the finally block still closes
			// the stream.
			CLog.e("Cannot open file: " + mSaveUri);
			return;
		} finally {
			CropUtil.closeSilently(outputStream);
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_cancel:
			finish();
			break;
		case R.id.crop_next:
			// After toSubject, start equals the list size, so later taps on "next" do nothing.
			if (start < source.size()) {
				saveOutput();
				// Uploads whatever path saveOutput left on the object: the cropped file if saving
				// worked, the original one if not.
				UploadManager.getInstance().execute(taskid, source.get(start));
				StatService.onEvent(CropImageActivity.this, getString(R.string.event_themes_image_import_btn),getString(R.string.label_themes_image_import_btn));
				if (start == source.size() - 1) {
					toSubject();
				} else {
					start++;
					showImage(source.get(start));
				}
			}
			break;
		case R.id.crop_giveup:
			// Same guard as "next": once the list has been handed on, "give up" is ignored.
			if (start == source.size())
				break;
			StatService.onEvent(CropImageActivity.this, getString(R.string.event_cancel_import_image_btn),getString(R.string.label_cancel_import_image_btn));
			source.get(start).isGiveup=true;
			if (start == source.size() - 1) {
				CustomToast.shortShow("已经是最后一张了");
				toSubject();
			}else {
				start++;
				showImage(source.get(start));
			}
			break;
		}
	}

	/**
	 * After the last image, cropped or given up, the whole list, given-up flags included, goes to
	 * SubjectActivity, once: a second tap on the last image finds start past the end.
	 */
	private void toSubject() {
		start++;
		Intent intent = new Intent();
		intent.setClass(this, SubjectActivity.class);
		intent.setAction("fromCrop");
		intent.putExtra("source", (Serializable) source);
		startActivity(intent);
	}

}
