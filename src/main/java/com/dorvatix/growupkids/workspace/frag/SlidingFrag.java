/*
 * Shows a grid of public albums for one task, switched between a hot list and a latest list by a
 * radio group. Each tab switch or task change posts a request for the selected list with the
 * user's token and the task id. onSuccess then replaces the grid contents with the reply.
 * squareType is shared state: it picks the request URL and also whether each cell shows the hot
 * icon. Tapping a cell opens a web page for that album.
 */
package com.dorvatix.growupkids.workspace.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseListAdapter;
import com.dorvatix.growupkids.meta.SquareTask;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.user.WebActivity;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广场：当前任务的热门和最新公开相册
 */
public class SlidingFrag extends Fragment implements JsonHandler, AdapterView.OnItemClickListener {

	/**
	 * Null until it is set by the constructor or by changeCurrentTask; onCreateView sends no
	 * request, so the first list comes from changeCurrentTask or a tab switch.
	 */
	private String taskId;
	/** WorkSpaceActivity.ACTION_TYPE_SQUARE_HOT 或 ACTION_TYPE_SQUARE_CURRENT */
	private int squareType = WorkSpaceActivity.ACTION_TYPE_SQUARE_CURRENT;
	private SquareAdapter adapter;

	/** 恢复状态时系统用 */
	public SlidingFrag() {
	}

	public SlidingFrag(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sliding, container, false);
		// A new adapter comes with each created view, so the grid starts empty.
		adapter = new SquareAdapter(getActivity());
		GridView gridView = (GridView) view.findViewById(R.id.square_gv);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.tab_indicator);
		// 打开广场时标题显示“最新”，默认选最新；先选中再设监听，只有用户切换才触发
		rg.check(squareType == WorkSpaceActivity.ACTION_TYPE_SQUARE_HOT ? R.id.cb_hot : R.id.cb_curr);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.cb_hot) {
					squareType = WorkSpaceActivity.ACTION_TYPE_SQUARE_HOT;
					StatService.onEvent(getActivity(), getString(R.string.event_plaza_hot_list_btn),
							getString(R.string.label_plaza_hot_list_btn));
				} else {
					squareType = WorkSpaceActivity.ACTION_TYPE_SQUARE_CURRENT;
					StatService.onEvent(getActivity(), getString(R.string.event_plaza_cur_list_btn),
							getString(R.string.label_plaza_cur_list_btn));
				}
				((WorkSpaceActivity) getActivity()).getTitleHelper().toggleBySquare(true, squareType);
				doGetSquare();
			}
		});
		return view;
	}

	/**
	 * 广场打开时切到当前任务，重新请求当前页签的列表
	 */
	public void changeCurrentTask(String taskId) {
		this.taskId = taskId;
		doGetSquare();
	}

	private void doGetSquare() {
		RequestParams params = new RequestParams();
		params.put("token", KidsApplication.getInstance().getUserInfo().getToken());
		params.put("task_id", taskId);
		// The same squareType later decides the hot icon in each cell, so the URL and the icons
		// always follow the selected tab.
		String url = squareType == WorkSpaceActivity.ACTION_TYPE_SQUARE_HOT ? Config.GET_SQUARE_HOT
				: Config.GET_SQUARE_CURRENT;
		HttpUtil.post(url, params, SquareTask.class, this);
	}

	@Override
	public void onSuccess(Object resp) {
		// Each reply replaces the whole list rather than appending to it.
		adapter.clear();
		adapter.addAll(((SquareTask) resp).list);
	}

	@Override
	public void onFailure(String info) {
		CustomToast.shortShow(info);
	}

	@Override
	public void onFailure(String info, int errorCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StatService.onEvent(getActivity(), getString(R.string.event_plaza_view_photo_btn),
				getString(R.string.label_plaza_view_photo_btn));
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// The action string and the extra key are how the opened page receives the album.
		intent.setAction("fromSquare");
		intent.putExtra("SquareInfo", adapter.getItem(position));
		startActivity(intent);
	}

	private class SquareAdapter extends BaseListAdapter<SquareTask.SquareInfo> {

		public SquareAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cell views are recycled; child lookups happen only when a cell is first inflated and
			// are kept in the tag.
			if (convertView == null) {
				convertView = inflate(R.layout.item_square, parent);
				holder = new ViewHolder();
				holder.pic = (ImageView) convertView.findViewById(R.id.image_template);
				holder.hotIcon = convertView.findViewById(R.id.hot_icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.likenum = (TextView) convertView.findViewById(R.id.likenum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SquareTask.SquareInfo info = getItem(position);
			ImageLoader.getInstance().displayImage(info.pic, holder.pic);
			// The icon is set on every bind because a recycled cell may come from the other tab.
			holder.hotIcon.setVisibility(squareType == WorkSpaceActivity.ACTION_TYPE_SQUARE_HOT ? View.VISIBLE
					: View.GONE);
			holder.name.setText(info.name);
			holder.likenum.setText(info.likenum);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView pic;
		View hotIcon;
		TextView name;
		TextView likenum;
	}
}
