/*
 * Adds pull-to-refresh and load-more to a ListView through a header and a footer that it adds
 * itself. The pull height is kept in the header's layout-param height. onTouchEvent grows it while
 * the list is at the top; on release it either starts a refresh or hands the height to a Scroller
 * that computeScroll plays back. Load-more starts from a footer click or when scrolling stops at
 * the last row. The caller enables each feature, sets a listener, and calls stopRefresh or
 * stopLoadMore when its work ends.
 */
package com.dorvatix.growupkids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.client.growupkids.R;

/**
 * 下拉刷新、上拉加载更多的列表。头部占第 0 位，底部在最后。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 手指移动距离与头部拉出距离之比 */
    private static final float OFFSET_RATIO = 1.8f;
    private static final int SCROLL_DURATION = 300;

    private final Scroller scroller;
    private final View header;
    private final View headerContent;
    private final View headerArrow;
    private final View headerProgress;
    private final TextView headerHint;
    private final TextView headerTime;
    /** 头部内容高度，拉出超过它松手即刷新 */
    private final int headerHeight;
    private final View footerContent;
    private final View footerProgress;
    private final TextView footerHint;

    private IXListViewListener listener;
    /**
     * -1 means no touch is being followed; onTouchEvent then takes the next event's Y as the
     * start.
     */
    private float lastY = -1;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    /**
     * Defaults to true so load-more works until the caller reports that the data is exhausted.
     */
    private boolean hasMore = true;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);

        // 外包一层：ListView 把高度为 0 的子项按自然高度量，外层把头部量成它的高度
        FrameLayout headerWrap = new FrameLayout(context);
        header = inflater.inflate(R.layout.vw_header, headerWrap, false);
        // Height 0 hides the header at rest; the pulled height is written here and read back by
        // getVisibleHeight.
        header.getLayoutParams().height = 0;
        headerWrap.addView(header);
        headerContent = header.findViewById(R.id.header_content);
        headerArrow = header.findViewById(R.id.header_arrow);
        headerProgress = header.findViewById(R.id.header_progressbar);
        headerHint = (TextView) header.findViewById(R.id.header_hint_text);
        headerTime = (TextView) header.findViewById(R.id.header_hint_time);
        // The fixed height given to header_content in vw_header; pulling beyond it arms the
        // refresh.
        headerHeight = headerContent.getLayoutParams().height;
        addHeaderView(headerWrap, null, false);

        // 外包一层，内容 GONE 时底部高度为 0
        FrameLayout footer = new FrameLayout(context);
        footerContent = inflater.inflate(R.layout.vw_footer, footer, false);
        footer.addView(footerContent);
        footerProgress = footerContent.findViewById(R.id.footer_progressbar);
        footerHint = (TextView) footerContent.findViewById(R.id.footer_hint_text);
        // A footer click asks for more data, with the same guards as scrolling to the end.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);

        // Both features start off; callers turn them on after construction.
        setPullRefreshEnable(false);
        setPullLoadEnable(false);
        setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; otherwise it restores the hint and lets the
        // header scroll back to 0.
        if (refreshing) {
            refreshing = false;
            updateHeader();
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        // Unlike stopRefresh, this always clears the flag and updates the footer text.
        loading = false;
        updateFooter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move can arrive without an earlier down reaching this view, so the first Y seen
        // becomes the start.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling works only while the first row (the header) is visible. It grows from 0
                // only on a downward move; once open, upward moves shrink it too.
                if (pullRefreshEnable && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // Damped: a 90-pixel finger move adds 50 pixels of header.
                    setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                    // Keeps the list pinned to the top while the header grows.
                    setSelection(0);
                }
                break;
            // Any other action, mainly up and cancel, ends the pull.
            default:
                lastY = -1;
                // 拉出超过头部高度后松手：刷新
                if (pullRefreshEnable && !refreshing && getVisibleHeight() > headerHeight) {
                    refreshing = true;
                    updateHeader();
                    listener.onRefresh();
                }
                // Runs after the check so that a refresh just started settles at headerHeight
                // instead of 0.
                resetHeaderHeight();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame writes the Scroller's current Y as the header height until the scroll
            // ends.
            setVisibleHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在底部（头部未拉出）时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getVisibleHeight() == 0) {
            // getCount includes the header and the footer, so the last position is the footer row;
            // the header-height check keeps a pull from starting a load.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        // No second load while one is running, none during a refresh, and none after
        // setHasMore(false).
        if (pullLoadEnable && hasMore && !loading && !refreshing) {
            loading = true;
            updateFooter();
            listener.onLoadMore();
        }
    }

    private int getVisibleHeight() {
        return header.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        // Negative heights become 0; setting the height also updates the hint and the arrow.
        header.getLayoutParams().height = Math.max(0, height);
        header.requestLayout();
        updateHeader();
    }

    /** 头部回弹：刷新中停在头部高度，否则收起 */
    private void resetHeaderHeight() {
        int height = getVisibleHeight();
        // Example: height 120, headerHeight 60 and refreshing: the scroll goes from 120 by −60 to
        // 60 over 300 ms. When not refreshing it goes to 0.
        scroller.startScroll(0, height, 0, (refreshing ? headerHeight : 0) - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateHeader() {
        // Ready means pulled past headerHeight; the arrow then turns 180 degrees to show that
        // releasing will refresh.
        boolean ready = getVisibleHeight() > headerHeight;
        headerArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
        headerArrow.setRotation(ready ? 180 : 0);
        headerProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        headerHint.setText(refreshing ? R.string.refreshing
                : ready ? R.string.release_to_refresh : R.string.pull_to_refresh);
    }

    private void updateFooter() {
        footerProgress.setVisibility(loading ? VISIBLE : GONE);
        // Loading text comes first, then the text chosen by whether more data exists.
        footerHint.setText(loading ? R.string.drop_down_list_footer_loading_text
                : hasMore ? R.string.drop_down_list_footer_default_text
                : R.string.drop_down_list_footer_no_more_text);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
