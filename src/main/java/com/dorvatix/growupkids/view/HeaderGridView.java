/*
 * Extends GridView so that full-width header rows can sit above the adapter's items. addHeaderView
 * wraps each header in a FrameLayout measured to the grid's content width. setAdapter then wraps
 * the caller's adapter in HeaderAdapter, which reserves one row of slots per header before the
 * real items. onMeasure passes the measured column count to HeaderAdapter, which refreshes its
 * slot count when that count changes.
 */
package com.dorvatix.growupkids.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部的 GridView。每个头部独占一行（第一格放头部并撑满整行，其余格为占位），
 * 所以 onItemClick 的 position 要减去 头部数 × 列数 才是原适配器的位置；头部那一行不可点击。
 * addHeaderView 须在 setAdapter 之前调用。
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FrameLayout wrappers in the order they were added; index i is header row i.
     */
    private final List<View> headers = new ArrayList<View>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 宽度取整个 GridView 的内容宽度
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                // EXACTLY forces this width even though the cell the grid offers is only one
                // column wide.
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(v);
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is passed through unchanged, so headers added later have no
        // wrapper to show them.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after GridView has measured, for example with auto-fit
        // columns; a change resizes the header rows.
        if (getAdapter() instanceof HeaderAdapter) {
            ((HeaderAdapter) getAdapter()).setNumColumns(getNumColumns());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * Starts at 1, so before the first measure each header takes one slot.
         */
        private int numColumns = 1;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's change and invalidate events so the grid updates when
            // the real data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void setNumColumns(int columns) {
            if (columns > 0 && columns != numColumns) {
                numColumns = columns;
                notifyDataSetChanged();
            }
        }

        private int headerSlots() {
            // Example: 2 headers and 3 columns give 6 slots, so grid position 7 maps to adapter
            // position 1.
            return headers.size() * numColumns;
        }

        @Override
        public int getCount() {
            return headerSlots() + adapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the grid ask isEnabled for each position, which keeps the header slots
            // unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerSlots() && adapter.isEnabled(position - headerSlots());
        }

        @Override
        public Object getItem(int position) {
            return position < headerSlots() ? null : adapter.getItem(position - headerSlots());
        }

        @Override
        public long getItemId(int position) {
            return position < headerSlots() ? -1 : adapter.getItemId(position - headerSlots());
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps header and placeholder views out of recycling, so a
            // header view is never handed to the inner adapter as convertView.
            return position < headerSlots() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerSlots());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerSlots()) {
                return adapter.getView(position - headerSlots(), convertView, parent);
            }
            // Example with 3 columns: positions 3, 4 and 5 belong to header 1. Position 3 returns
            // the header; 4 and 5 get placeholders.
            final View row = headers.get(position / numColumns);
            if (position % numColumns == 0) {
                return row;
            }
            // 同一行其余格：不可见，高度与头部相同
            View placeholder = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Takes the header's measured height so the other cells in the row match it.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
                }
            };
            placeholder.setVisibility(INVISIBLE);
            return placeholder;
        }
    }
}
