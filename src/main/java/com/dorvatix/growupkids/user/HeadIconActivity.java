/*
 * Avatar picker. A grid shows a fixed take-photo cell followed by either pictures scanned from the
 * camera folder or a list fetched from the server, chosen by two radio tabs. Switching tabs clears
 * the shared adapter and starts the matching load, and a load that finishes after a later switch
 * is dropped. Tapping the first cell opens the photo screen; tapping any other cell turns the
 * image into a file and opens the crop screen with that file's Uri.
 */
package com.dorvatix.growupkids.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.base.BaseListAdapter;
import com.dorvatix.growupkids.meta.TaskPics;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.StringUtil;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

public class HeadIconActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shared by both tabs; each switch clears it before the new load.
	 */
	HeadAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headicon);
		adapter = new HeadAdapter(this);
		GridView gView = (GridView) findViewById(R.id.square_grid);
		gView.setAdapter(adapter);
		gView.setOnItemClickListener(this);
		RadioGroup rg = (RadioGroup) findViewById(R.id.tab_indicator);
		RadioButton localRb = (RadioButton) findViewById(R.id.cb_curr);
		// Fires when the button is checked and when it is unchecked; only checking it starts a
		// load.
		localRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					StatService.onEvent(HeadIconActivity.this, getString(R.string.event_usercenter_native_image_btn), getString(R.string.label_usercenter_native_image_btn));
					adapter.clear();
					scanPictures();
				}
			}
		});
		RadioButton onlineRb = (RadioButton) findViewById(R.id.cb_hot);
		onlineRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					StatService.onEvent(HeadIconActivity.this, getString(R.string.event_usercenter_online_image_btn), getString(R.string.label_usercenter_online_image_btn));
					adapter.clear();
					doGetPiclist();
				}
			}
		});
		// Run after both listeners are attached, so that checking the local tab triggers its first
		// scan.
		rg.check(R.id.cb_curr);
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		// Only the picture-list request uses this activity as its callback, so resp is cast to
		// TaskPics. A reply that comes after a switch to the local tab is dropped.
		if (((RadioButton) findViewById(R.id.cb_hot)).isChecked())
			adapter.addAll(((TaskPics) resp).list);
	}

	private void doGetPiclist() {
		UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
		RequestParams params = new RequestParams();
		params.put("token", userInfo.getToken());
		// Only the first page of the list is ever requested.
		params.put("pageno", "1");
		HttpUtil.post(Config.GET_PIC_LIST, params, TaskPics.class, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is always the take-photo cell, because the adapter adds it ahead of the data.
		if(position==0){
			StatService.onEvent(this, getString(R.string.event_usercenter_photo_image_btn), getString(R.string.label_usercenter_photo_image_btn));
			startActivity(new Intent(this, TakePicActivity.class));
		}else{
			File file;
			// Online items carry a picture URL, resolved to the image loader's disk cache file;
			// local items fall back to their file path.
			if (StringUtil.isNotEmpty(adapter.getItem(position).pic)) {
				file = KidsApplication.getDiscCacheForCacheImageLoader().get(
						adapter.getItem(position).pic);
			} else {
				// A local item has no URL, so its own path on the device is used.
				file = new File(adapter.getItem(position).getPath());
			}
			Intent cropIntent =  new Intent(this,
					CropHeadImageActivity.class);
			cropIntent.setData(Uri.fromFile(file));
			startActivity(cropIntent);
		}	
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		titleText.setText("选择头像");
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	private void scanPictures() {
		// Scanning runs on a new thread to keep the UI thread responsive; each tab switch to local
		// starts another one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				scanThread();
			}
		}).start();
	}

	private void scanThread() {
		// The adapter is changed only on the UI thread, so the result is handed back through
		// runOnUiThread.
		final List<ImageObject> images = FileUtil.scanCamera(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A scan that ends after a switch to the online tab is dropped.
				if (((RadioButton) findViewById(R.id.cb_curr)).isChecked())
					adapter.addAll(images);
			}
		});
	}

	/**
	 * An adapter that shows the data items one position later, behind a take-photo cell at
	 * position 0.
	 */
	private class HeadAdapter extends BaseListAdapter<ImageObject> {

		public HeadAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The two view types keep recycling apart, so a view reused at a data position always
			// has its imageView set.
			if (convertView == null) {
				holder = new ViewHolder();
				// The take-photo layout needs no view lookups, so its holder keeps imageView null.
				if (getItemViewType(position) == 0) {
					convertView = inflate(R.layout.item_headicon_take, parent);
				} else {
					convertView = inflate(R.layout.item_headicon_local, parent);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.image_view);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only data cells bind an image; the take-photo cell is static.
			if (getItemViewType(position) == 1) {
				ImageObject info = getItem(position);
				mImageLoader.displayImage(info.getPathUri(), holder.imageView);
			}
			return convertView;
		}

		// Position 0 is the "take photo" cell, so data items are shifted by one
		@Override
		public ImageObject getItem(int position) {
			return super.getItem(position - 1);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// One more than the data size, so the take-photo cell shows even with no pictures: 5
			// images give 6 cells.
			return super.getCount()+1;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 uses type 0 and every other position uses type 1, matching the view type
			// count of 2.
			return position > 0 ? 1 : 0;
		}

	}

	public static class ViewHolder {
		/**
		 * Null in the take-photo cell's holder.
		 */
		public ImageView imageView;
	}
}
