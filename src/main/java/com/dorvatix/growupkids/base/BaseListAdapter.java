/*
 * Base adapter that keeps the rows in a list and handles count, item lookup, add, clear and
 * remove, each of which refreshes the view. Subclasses only build rows, using inflate for their
 * layouts.
 */
package com.dorvatix.growupkids.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据，子类只写 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	public BaseListAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public BaseListAdapter(Context context, List<T> list) {
		this.context = context;
		// The given list is stored as is, not copied. Changes the caller makes to it show up here
		// after the next refresh.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a row is removed.
		return position;
	}

	public void addAll(List<T> items) {
		if (items != null) {
			list.addAll(items);
		}
		// The view is notified even when items is null.
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	protected View inflate(int layoutId, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}
}
