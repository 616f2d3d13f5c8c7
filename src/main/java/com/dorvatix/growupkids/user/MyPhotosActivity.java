/*
 * Shows the user's photos grouped by album in an expandable list that stays fully open. A single
 * request at start fetches everything. On success the whole reply goes to MyPhotosAdapter and each
 * group is expanded; an empty reply or a failure shows the no-picture image instead. The progress
 * bar stays visible from the request until either callback runs.
 */
package com.dorvatix.growupkids.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.MyPhotoAndPicListResp;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

public class MyPhotosActivity extends BaseActivity implements View.OnClickListener {

	private ExpandableListView gridView;

	private MyPhotosAdapter gridImageAdapter;

	private ImageView noDataView;

	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photos);
		initView();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		titleText.setText("我的照片");
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	protected void initView() {
		gridView = (ExpandableListView) findViewById(R.id.comm_gridview);
		noDataView = (ImageView) findViewById(R.id.img_no_pic);
		progress = (ProgressBar) findViewById(R.id.progress);
		gridImageAdapter = new MyPhotosAdapter(this);
		gridView.setAdapter(gridImageAdapter);
		// 分组不可折叠
		gridView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so an expanded album cannot collapse.
				return true;
			}
		});
		doReq();
	}
	
	private void doReq() {
		RequestParams params = new RequestParams();
		params.put("token", getToken());
		// Sends only the token; this screen has no paging.
		HttpUtil.post(Config.GETTASK_PICLIST_URL, params, MyPhotoAndPicListResp.class, this);
		progress.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		progress.setVisibility(View.GONE);
		if (resp instanceof MyPhotoAndPicListResp) {
			MyPhotoAndPicListResp infoAndPicListResp = (MyPhotoAndPicListResp) resp;
			// An empty album list and a failed request both end at the no-picture image.
			if (infoAndPicListResp != null && infoAndPicListResp.getList() != null
					&& infoAndPicListResp.getList().size() > 0) {
				gridImageAdapter.addAll(infoAndPicListResp);
				// Groups are expanded only after the adapter holds the data, using the same
				// 0-based indices as the reply's list.
				for (int i = 0; i<infoAndPicListResp.getList().size(); i++) {
					gridView.expandGroup(i);
				}
			} else {
				findViewById(R.id.img_no_pic).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFailure(String info) {
		super.onFailure(info);
		noDataView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

	}

}
