/*
 * Lists the user's published albums page by page from the server and lets the user open or delete
 * one. doReqList posts the token and currentPage, and onSuccess handles each reply by its type. A
 * list page replaces the rows when it is page one, is appended otherwise, and then advances
 * currentPage; a delete reply drops the rows whose id the server echoes back. Pull-to-refresh
 * resets paging to page one, while load-more requests whatever currentPage holds. The list's empty
 * view serves as the progress, error and no-data display, switched by showProgress, showError and
 * showNoData.
 */
package com.dorvatix.growupkids.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.base.BaseListAdapter;
import com.dorvatix.growupkids.meta.DelMyAlbumResp;
import com.dorvatix.growupkids.meta.MyAlbumInfo;
import com.dorvatix.growupkids.meta.MyAlbumResp;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.view.XListView;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的相簿
 *
 */
public class MyAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Page numbers start at one, and onSuccess compares currentPage with this value to decide
	 * whether a reply replaces the list or is appended to it.
	 */
	private static final int FIRSTPAGE = 1;
	private XListView lv;
	private AlbumAdapter adapter;
	/**
	 * Holds the next page to request, not the last one loaded: onSuccess increments it only after
	 * a list reply has been applied, so a failed request asks for the same page again.
	 */
	private int currentPage = FIRSTPAGE;
	/**
	 * Taken from the reply's totalpage string. While the server leaves that string empty the old
	 * value is kept, and with the initial zero the first page already turns load-more off.
	 */
	private int totalPage = 0;

	private boolean isDropDown = false;

	private TextView mErrorTv;
	private ProgressBar mProgress;
	private View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_album);

		findViews();
		initView();
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	private void findViews() {
		lv = (XListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);

		initEmptyView();
	}

	private void initView() {
		titleText.setText("已发布的相册");
		// The adapter starts empty, and rows arrive only through onSuccess.
		adapter = new AlbumAdapter(this, new ArrayList<MyAlbumInfo>());
		lv.setAdapter(adapter);
		doReqList();
	}

	private void doReqList() {
		RequestParams params = new RequestParams();
		params.put("token", getToken());
		// Sends whatever currentPage holds at this moment, so onRefresh resets it before calling
		// here.
		params.put("pageno", currentPage);
		HttpUtil.post(Config.MY_ALBUM, params, MyAlbumResp.class, this);
	}

	private void doReqDel(String photoId) {
		RequestParams params = new RequestParams();
		params.put("token", getToken());
		params.put("photo_id", photoId);
		HttpUtil.post(Config.DEL_MY_ALBUM, params, DelMyAlbumResp.class, this);
		// Progress appears in the list's empty view, so the user sees it only while the list has
		// no rows.
		showProgress();
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		dismissProgress();
		if (resp instanceof MyAlbumResp) {
			if (!TextUtils.isEmpty(((MyAlbumResp) resp).totalpage)) {
				totalPage = Integer.valueOf(((MyAlbumResp) resp).totalpage);
			}
			List<MyAlbumInfo> list = ((MyAlbumResp) resp).getList();
			// A first-page reply replaces all rows, which is how a refresh drops stale albums;
			// later pages append.
			if (currentPage == FIRSTPAGE) {
				adapter.clear();
			}
			if (null != list && list.size() != 0) {
				adapter.addAll(list);
			}
			if (adapter.getCount() == 0) {
				showNoData();
			}
			// Example: with totalpage "3", the reply to page 3 finds 3 >= 3 and disables
			// load-more. currentPage then becomes 4 and is reset only by a refresh.
			if (currentPage >= totalPage) {
				lv.setHasMore(false);
			}
			// Ends the pull or load-more animation, whichever gesture started this request.
			onLoad();
			currentPage++;
		} else if (resp instanceof DelMyAlbumResp) {
			// Matches against the photo_id returned in the reply rather than the one that was
			// sent, removing matching rows.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).getId().equals(((DelMyAlbumResp) resp).photo_id)) {
					adapter.remove(i);
				}
			}
			if (adapter.getCount() == 0) {
				showNoData();
			}
			// The toast shows the server's own message about the deletion.
			CustomToast.shortShow(((AbstractResult) resp).info);
		}
	}

	@Override
	public void onFailure(String info) {
		super.onFailure(info);
		CustomToast.shortShow(info);
		showError(info);
		dismissProgress();
		// Stops the refresh and load-more indicators so the user can pull again after an error.
		onLoad();
	}

	public static Intent actionToActivity(Context context) {
		return new Intent(context, MyAlbumActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position: 0为加载中 所以要-1
		StatService.onEvent(MyAlbumActivity.this, getString(R.string.event_usercenter_show_photo_btn),
				getString(R.string.label_usercenter_show_photo_btn));
		MyAlbumInfo info = adapter.getItem(position - 1);
		Intent intent = WebActivity.actionToActivity(this, info.getName(),
				info.getViewurl(), info.getShareurl(), true);
		// WebActivity receives the cover picture and the album name as extras, in addition to the
		// view and share URLs.
		intent.putExtra("front_pic", info.getFront_pic());
		intent.putExtra("title", info.getName());
		startActivity(intent);
	}

	// XListView
	@Override
	public void onRefresh() {
		currentPage = FIRSTPAGE;
		isDropDown = true;
		// Re-enables load-more, which onSuccess may have turned off when it reached the last page.
		lv.setHasMore(true);
		doReqList();
	}

	@Override
	public void onLoadMore() {
		isDropDown = false;
		doReqList();
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		// Stamps the refresh header with the time of the latest reply, whether it succeeded or
		// failed.
		lv.setRefreshTime(getTime());
	}

	private String getTime() {
		// The pattern gives a two-digit month and day followed by the hour and minute on a 24-hour
		// clock.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	class AlbumAdapter extends BaseListAdapter<MyAlbumInfo> {

		public AlbumAdapter(Context context, List<MyAlbumInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (null == v) {
				v = inflate(R.layout.item_my_album, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) v.findViewById(R.id.iv);
				holder.titleTv = (TextView) v.findViewById(R.id.tv_title);
				holder.dateTv = (TextView) v.findViewById(R.id.tv_date);
				holder.loveTv = (TextView) v.findViewById(R.id.tv_love);
				holder.delBtn = (ImageButton) v.findViewById(R.id.imgBtn_del);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Rebinds on every call, so a recycled row's delete button always carries the album
			// now shown in that row.
			final MyAlbumInfo info = getItem(position);
			mImageLoader.displayImage(info.getPic(), holder.iv);
			holder.titleTv.setText(info.getName());
			holder.dateTv.setText(info.getCreatedate() + "  " + info.getAge());
			holder.loveTv.setText(info.getLikenum());
			holder.delBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion waits for confirmation: only the dialog's click reaches doReqDel.
					DialogUtils.showMsgDialog(context, "确定要删除该相册？", new DelListener(info.getId()));
				}

			});
			return v;
		}
	}

	/**
	 * Carries one album's id from its row's delete button to the confirmation dialog's callback.
	 */
	class DelListener implements DialogUtils.OnDialogClickListener {
		private String photoId;

		public DelListener(String photoId) {
			this.photoId = photoId;
		}

		@Override
		public void onDialogClick(Dialog dialog) {
			doReqDel(photoId);
		}
	}

	/**
	 * Caches a row's child views on its tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv;
		TextView titleTv;
		TextView dateTv;
		TextView loveTv;
		ImageButton delBtn;
	}

	private void initEmptyView() {
		mEmptyView = findViewById(R.id.empty);
		mErrorTv = (TextView) mEmptyView.findViewById(R.id.tv_error);
		mProgress = (ProgressBar) mEmptyView.findViewById(R.id.progress);
		// The list shows this view whenever the adapter is empty, so the status methods below are
		// visible only when there are no rows.
		lv.setEmptyView(mEmptyView);
	}

	@Override
	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
		mErrorTv.setVisibility(View.GONE);
	}

	public void showError(String error) {
		mProgress.setVisibility(View.GONE);
		mErrorTv.setVisibility(View.VISIBLE);
		mErrorTv.setText(error);
		findViewById(R.id.img_no_pic).setVisibility(View.VISIBLE);
	}

	public void showNoData() {
		mProgress.setVisibility(View.GONE);
		mErrorTv.setVisibility(View.GONE);
		findViewById(R.id.img_no_pic).setVisibility(View.VISIBLE);
	}

}
