/*
 * Adapts the reply holding the user's albums for the expandable list. Each album is a group with a
 * date, title and age header, and its pictures are split into child rows of `columns` pictures
 * each. getChildrenCount and getChildView both go through getChildren, which replaces a missing or
 * empty picture list with a one-item placeholder list, so an empty album still draws one row. Each
 * row view is a MyPhotoGrid that receives the slice of pictures for its row.
 */
package com.dorvatix.growupkids.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.growupkids.meta.MyPhotoAndPicListResp;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyPhotosAdapter extends BaseExpandableListAdapter {

	MyPhotoAndPicListResp directoryEntity;

	/**
	 * Number of pictures per row; both the row count and the slice bounds in getChildView use it.
	 */
	int columns = 4;
	Context context;
	private ImageLoader imageLoader;

	public MyPhotosAdapter(Context context) {
		// An empty reply object keeps getGroupCount at zero until data arrives.
		directoryEntity  = new MyPhotoAndPicListResp();
		
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	public void addAll(MyPhotoAndPicListResp directoryEntity) {
		// Replaces the whole data set rather than merging into it.
		this.directoryEntity = directoryEntity;
		if (directoryEntity != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupCount() {
		return directoryEntity.getList() == null ? 0 : directoryEntity.getList().size();
	}

	@Override
	public MyPhotoAndPicListResp.PhotoList getGroup(int groupPosition) {
		return directoryEntity.getList().get(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: 9 pictures give ceil(9 / 4) = 3 rows, and an empty album gives 1 row because of
		// the placeholder.
		return (int) Math.ceil((double) getChildren(groupPosition).size() / columns); // 图片行数
	}

	@Override
	public MyPhotoAndPicListResp.PhotoList.Piclist getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getPiclist().get(childPosition);
	}

	// 没有图片时放入一张默认图
	public List<MyPhotoAndPicListResp.PhotoList.Piclist> getChildren(int position) {
		if(getGroup(position).getPiclist() == null || getGroup(position).getPiclist().size() == 0){
			List<MyPhotoAndPicListResp.PhotoList.Piclist> piclist = new ArrayList<MyPhotoAndPicListResp.PhotoList.Piclist>();
			MyPhotoAndPicListResp.PhotoList.Piclist pic = new MyPhotoAndPicListResp.PhotoList.Piclist();
			pic.setPicDefault(R.drawable.no_pic_default);
			piclist.add(pic);
			// Writes the placeholder into the reply itself, so later calls find a list of one and
			// return it unchanged.
			getGroup(position).setPiclist(piclist);
		}
		return getGroup(position).getPiclist();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album_myphoto_group, null);
			holder.date = (TextView) convertView.findViewById(R.id.album_date);
			holder.name = (TextView) convertView.findViewById(R.id.album_name);
			holder.age = (TextView) convertView.findViewById(R.id.album_age);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		
		// 设置文本
		holder.date.setText(getGroup(groupPosition).getCreatedate());
		holder.name.setText(getGroup(groupPosition).getTitle());
		holder.age.setText(getGroup(groupPosition).getAge());
		
		return convertView;
		
		
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myphoto_album_include, null);
		}
		
		List<MyPhotoAndPicListResp.PhotoList.Piclist> childs = getChildren(groupPosition);
		MyPhotoGrid albumGrid = (MyPhotoGrid) convertView;
		// Row 2 covers indices 8 to 11. The size check in the loop trims the last row, for example
		// to index 8 alone when there are nine pictures.
		int start = childPosition * columns;
		int end = start + columns - 1;
		List<MyPhotoAndPicListResp.PhotoList.Piclist> items = new ArrayList<MyPhotoAndPicListResp.PhotoList.Piclist>();
		for (int i = start; i <= end && i < childs.size(); i++) {
			items.add(childs.get(i));
		}
		albumGrid.addData(items, null, childPosition);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class ChildHolder {
		ImageView img;

	}

	public static class GroupHolder {
		TextView name, age, date;

	}

}
